/*
 * Keeps one process-wide list of subtypes and persists it as a JSON array in
 * AvailableSubtypes.json. Class initialisation runs load(), which reads the stored file or falls
 * back to the bundled InitialSubtypes.json resource. setSubtypes, addSubtype and getSubtype with
 * adding enabled rewrite the whole file through store() and then call every registered listener.
 * setLocation and reset both end in load(), which swaps the list contents in place. The list
 * object itself never changes.
 */
package com.cisco.topository.model.subtypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SubtypeManager {
    
    private final static ArrayList<Subtype> subtypes = new ArrayList<>();
    /**
     * A relative path, resolved by java.io.File against the working directory, until setLocation
     * points it elsewhere.
     */
    private static File storage = new File(SubtypeManager.AVAILABLE_FILE);
    private static ArrayList<ISubtypeListener> subtypeListeners = new ArrayList<>();

    private final static String INITIAL_FILE = "InitialSubtypes.json";
    private final static String AVAILABLE_FILE = "AvailableSubtypes.json";

    // JSON keys of the subtype fields
    private static final String TAG_NAME = "name";
    private static final String TAG_ICON = "icon";
    private static final String TAG_VISIBLE = "visible";
    private static final String TAG_INTF_NAME_FORMAT = "intfNameFormat";
    private static final String TAG_MIN_INTF_INDICES = "minIntfIndices";
    private static final String TAG_MAX_INTF_INDICES = "maxIntfIndices";
    private static final String TAG_INTF_SEG_SIZES = "intfSegmentSizes";

    static {
        // Runs after the fields above it are initialised, so load() finds the list and the
        // listener list ready. At this point no listeners are registered, so its notification
        // reaches no one.
        load();
    }
    
    public static void setLocation(File location) {
        // The file name stays the same and only its directory changes; the reload replaces the
        // list contents and notifies listeners.
        storage = new File(location, AVAILABLE_FILE);
        load();
    }
    
    public static boolean addSubtypeListener(ISubtypeListener listener) {
        // An ArrayList allows the same listener twice, which means it is called twice per change;
        // remove drops only its first occurrence.
        return subtypeListeners.add(listener);
    }
    
    public static boolean removeSubtypeListener(ISubtypeListener listener) {
        return subtypeListeners.remove(listener);
    }
    
    public static synchronized void setSubtypes(ArrayList<Subtype> newSubtypes) {
        // Clears and refills the existing list rather than swapping it, so lists obtained earlier
        // from getSubtypes see the new contents.
        subtypes.clear();
        for (Subtype subtype : newSubtypes) {
        	subtypes.add(subtype);
        }
        store();
        notifyListeners();
    }

    public static synchronized void mergeSubtypes(List<Subtype> newSubtypes) {
        // Merges into the live list under the class lock but neither stores nor notifies.
        mergeSubtypes(subtypes, newSubtypes);
    }
    
    /**
     * Matches by name: existing entries absent from newSubtypes are hidden rather than removed,
     * matching ones take every field except name from the new entry, and unmatched new entries are
     * appended. For example, existing [a, b] merged with [b', c] hides a, updates b from b' and
     * appends c. With duplicate names in newSubtypes, the later one wins.
     */
    public static void mergeSubtypes(List<Subtype> existingSubtypes, List<Subtype> newSubtypes) {
        Map<String, Subtype> newSubtypeMap = new HashMap<>();
        for (Subtype newSubtype : newSubtypes) {
            newSubtypeMap.put(newSubtype.getName(), newSubtype);
        }
        for (Subtype existingSubtype : existingSubtypes) {
            // Removing instead of getting leaves only unmatched new names in the map for the final
            // append loop.
            Subtype aSubtype = newSubtypeMap.remove(existingSubtype.getName());
            if (aSubtype == null) {
                // Not found in newSubtypes list, set visible to false
                existingSubtype.setVisible(false);
            } else {
                existingSubtype.setIcon(aSubtype.getIcon());
                existingSubtype.setIntfNameFormat(aSubtype.getIntfNameFormat());
                existingSubtype.setVisible(aSubtype.getVisible());
                existingSubtype.setMinIntfIndices(aSubtype.getMinIntfIndices());
                existingSubtype.setMaxIntfIndices(aSubtype.getMaxIntfIndices());
                existingSubtype.setIntfSegmentSizes(aSubtype.getIntfSegmentSizes());
                
            }
        }
        // HashMap iteration order is unspecified, so the appended subtypes can arrive in any
        // order.
        for (Subtype newSubtype : newSubtypeMap.values()) {
            existingSubtypes.add(newSubtype);
        }
    }
    
    private static void notifyListeners() {
        for (ISubtypeListener listener : subtypeListeners) {
            listener.subtypesChanged();
        }
    }
    
    public static ArrayList<Subtype> getSubtypes() {
        // This is the live list, not a copy, and reading it takes no lock.
        return subtypes;
    }
    
    public static synchronized Subtype getSubtype(String name, boolean addIfNecessary) {
        for (Subtype subtype : subtypes) {
            // Objects.equals lets a null name match an entry whose name is null.
            if (Objects.equals(subtype.getName(), name)) {
                return subtype;
            }
        }
        if (addIfNecessary) {
            // A bare subtype with only a name and the default 0 to 39 index range.
            Subtype subtype = new Subtype(name, null, null, null);
            // addSubtype searches again, finds nothing, then appends, stores and notifies; the
            // class lock is re-entrant, so the nested synchronized call does not block.
            addSubtype(subtype);
            return subtype;
        }
        return null;
    }

    public static synchronized void addSubtype(Subtype subtype) {
        // For a name already present, only its null fields are filled from the argument, and
        // segment sizes are never filled this way.
        Subtype existingSubtype = getSubtype(subtype.getName(), false);
        if (existingSubtype == null) {
            subtypes.add(subtype);
            store();
            notifyListeners();
        } else {
            // The snapshot lets the equals check below skip writing and notifying when nothing was
            // filled in.
            Subtype origSubtype = new Subtype(existingSubtype);
            // Fill in any missing fields...
            if (existingSubtype.getIcon() == null) {
                existingSubtype.setIcon(subtype.getIcon());
            }
            if (existingSubtype.getVisible() == null) {
                existingSubtype.setVisible(subtype.getVisible());
            }
            if (existingSubtype.getIntfNameFormat() == null) {
                existingSubtype.setIntfNameFormat(subtype.getIntfNameFormat());
            }
            if (existingSubtype.getMinIntfIndices() == null) {
                existingSubtype.setMinIntfIndices(subtype.getMinIntfIndices());
            }
            if (existingSubtype.getMaxIntfIndices() == null) {
                existingSubtype.setMaxIntfIndices(subtype.getMaxIntfIndices());
            }
            if (!existingSubtype.equals(origSubtype)) {
                // We added some info to an existing subtype
                store();
                notifyListeners();
            }
        }
    }
    
	/**
	 * Parses a JSON array of objects into subtypes and returns null when the text cannot be parsed
	 * or an element is not an object. Each field is read in its own try block, so a field of the
	 * wrong type just stays null. A missing min or max array also leaves null, while a non-integer
	 * element leaves a partly filled array with trailing zeros. The reader is always closed.
	 */
	public static List<Subtype> readSubtypes(Reader reader){
		JSONParser parser = new JSONParser();
		List<Subtype> subtypes = new ArrayList<Subtype>();
		try {
			JSONArray jsonArray = (JSONArray) parser.parse(new BufferedReader(reader));
			Iterator<JSONObject> iter = jsonArray.iterator();
			
			while(iter.hasNext()){
				JSONObject jsonObject = iter.next();
				
				String name = null;
				String icon = null;
				String intfNameFormat = null;
				Boolean visible = null;
				int[] minIntfIndices = null;
				int[] maxIntfIndices = null;
				int[] intfSegmentSizes = null;
				
				try{
					name = (String)jsonObject.get(TAG_NAME);	
				}catch(Exception e){
				}
				
				try{
					icon = (String)jsonObject.get(TAG_ICON);
				}catch(Exception e){
				}
				
				try{
					visible = (Boolean)jsonObject.get(TAG_VISIBLE);
				}catch(Exception e){
				}
				
				try{
					intfNameFormat = (String)jsonObject.get(TAG_INTF_NAME_FORMAT);
				}catch(Exception e){
					
				}
				
				try{
					JSONArray minIndices = (JSONArray) jsonObject.get(TAG_MIN_INTF_INDICES);
					// A missing key makes get return null, and calling size() on it throws before
					// the assignment, so the array stays null.
					minIntfIndices = new int [minIndices.size()];
					for (int i = 0; i < minIntfIndices.length; i++){
						// json-simple parses JSON integers as Long, and intValue keeps only the
						// low 32 bits of larger values.
						minIntfIndices[i] = ((Long)minIndices.get(i)).intValue();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					JSONArray maxIndices = (JSONArray) jsonObject.get(TAG_MAX_INTF_INDICES);
					maxIntfIndices = new int [maxIndices.size()];
					for (int i = 0; i < maxIntfIndices.length; i++){
						maxIntfIndices[i] = ((Long)maxIndices.get(i)).intValue();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					JSONArray intfSegmentSizesJSON = (JSONArray) jsonObject.get(TAG_INTF_SEG_SIZES);
					// Unlike the min and max arrays, an absent segment-size key is skipped quietly
					// and leaves null.
					if (intfSegmentSizesJSON != null){
						intfSegmentSizes = new int [intfSegmentSizesJSON.size()];
						for (int i = 0; i < intfSegmentSizes.length; i++){
							intfSegmentSizes[i] = ((Long)intfSegmentSizesJSON.get(i)).intValue();
						}
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// The full constructor keeps the icon as read, so legacy icon names in the file
				// are not migrated.
				subtypes.add(new Subtype(name, icon, visible, intfNameFormat, minIntfIndices, maxIntfIndices, intfSegmentSizes));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells load() to fall back to the initial resource.
			return null;
		} finally{
			IOUtils.closeQuietly(reader);
		}
		return subtypes;
	}
	
    /**
     * Either the stored file or the bundled resource supplies the list. If the resource cannot be
     * found, getResourceAsStream returns null and the InputStreamReader constructor throws, which
     * the outer catch swallows, leaving the list unchanged.
     */
    private static synchronized void load() {
        try {
            List<Subtype> loadedSubtypes = null;
            // A stored file that fails to open or to parse falls back to the initial file.
            if (storage.exists()) {
                try {
                    loadedSubtypes = readSubtypes(new FileReader(storage));
                } catch (IOException e) {
                    // Could not open the stored file; fall back to the initial subtype file
                    e.printStackTrace();
                    loadedSubtypes = readSubtypes(new InputStreamReader(SubtypeManager.class.
                    															getClassLoader().
                    															getResourceAsStream(INITIAL_FILE)));
                }
            } else {
                // The Available Subtype file doesn't exist, load the initial subtype file
            	loadedSubtypes = readSubtypes(new InputStreamReader(SubtypeManager.class.
						getClassLoader().
						getResourceAsStream(INITIAL_FILE)));
            }
            // Covers a parse failure of the stored file; a failed parse of the initial resource
            // returns null a second time.
            if (loadedSubtypes == null) {
                // The stored file did not parse; fall back to the initial subtype file
                loadedSubtypes = readSubtypes(new InputStreamReader(SubtypeManager.class.getClassLoader().getResourceAsStream(INITIAL_FILE)));
            }
            // If loadedSubtypes is still null, addAll throws after the clear, so the list ends up
            // empty and no listener is told.
            subtypes.clear();
            subtypes.addAll(loadedSubtypes);
            notifyListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
            
    }

    /**
     * Stores the list of subtypes as JSON in the storage file
     */
    private static synchronized void store() {
        // Rewrites the entire list on every call. Null or empty strings and null arrays are
        // omitted, so each one reads back as null, while a visible value of false is kept.
        try {
            // Delete any existing file and write a new one instead of over-writing it.
            if (storage.exists()) {
                // The old file is removed before the new one is opened, so a failure while writing
                // leaves no stored file, and the next load uses the initial resource.
                storage.delete();
            }
            // FileWriter encodes with the platform default charset.
            BufferedWriter writer = new BufferedWriter(new FileWriter(storage));
            JSONArray subtypesJSON = new JSONArray();
            for(Subtype subtype : subtypes){
            	JSONObject subtypeJSON = new JSONObject();
            	String name = subtype.getName();
            	if (name != null && !name.isEmpty()){
            		subtypeJSON.put(TAG_NAME, name);
            	}
            	String icon = subtype.getIcon();
            	if (icon != null && !icon.isEmpty()){
            		subtypeJSON.put(TAG_ICON, icon);
            	}
            	String intfNameFormat = subtype.getIntfNameFormat();
            	if (intfNameFormat != null && !intfNameFormat.isEmpty()){
            		subtypeJSON.put(TAG_INTF_NAME_FORMAT, intfNameFormat);
            	}
            	Boolean visible = subtype.getVisible();
            	if (visible != null){
            		subtypeJSON.put(TAG_VISIBLE, visible);
            	}
                int [] minIntfIndices = subtype.getMinIntfIndices();
                if (minIntfIndices != null) {
                	JSONArray minIndexJSONArray = new JSONArray();
                	for (int minIndex : minIntfIndices) {
                		minIndexJSONArray.add(minIndex);
                	}
                	subtypeJSON.put(TAG_MIN_INTF_INDICES, minIndexJSONArray);
                }
                int [] maxIntfIndices = subtype.getMaxIntfIndices();
                if (maxIntfIndices != null) {
                	JSONArray maxIndexJSONArray = new JSONArray();
                	for (int maxIndex : maxIntfIndices) {
						maxIndexJSONArray.add(maxIndex);
					}
                	subtypeJSON.put(TAG_MAX_INTF_INDICES, maxIndexJSONArray);
                }
                int [] intfSegmentSizes = subtype.getIntfSegmentSizes();
                if (intfSegmentSizes != null){
                	JSONArray intfSegmentJSON = new JSONArray();
                	for (int segmentSize : intfSegmentSizes) {
						intfSegmentJSON.add(segmentSize);
					}
                	subtypeJSON.put(TAG_INTF_SEG_SIZES, intfSegmentJSON);
                }
                subtypesJSON.add(subtypeJSON);
            }
            // The whole array is written as one line of JSON.
            writer.write(subtypesJSON.toJSONString());
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
       
    /**
     * This method will reset the list of subtypes to default
     */
    public static synchronized void reset() {
        // With the file gone, load() reads the bundled initial list; nothing is written until the
        // next change that calls store().
        if (storage.exists()) {
            storage.delete();
        }
        load();
    }
}
