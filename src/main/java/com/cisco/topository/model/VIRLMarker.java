/*
 * Holds one diagnostic marker as a plain serializable bean: its message, severity, location, line
 * number, source id and editor id. The @Node and @Field annotations map it to the repository node
 * type virl:marker. Each field is read and written only through its getter and setter, with no
 * checks and no events.
 */
package com.cisco.topository.model;

import java.io.Serializable;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Field;
import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(jcrType = "virl:marker")
public class VIRLMarker implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ELEMENT_NAME = "marker";
    /**
     * These are candidate values for editorID, naming the editor meant to open the marked source:
     * the topology editor or the default text editor.
     */
    public final static String EDITOR_ID_TOPOLOGY = "com.cisco.vmmaestro.topoeditor.VIRLTopologyEditor";
    public final static String EDITOR_ID_TEXT = "org.eclipse.ui.DefaultTextEditor";

    /**
     * These are the intended severity values, rising from 0 to 2. The field is an Integer and its
     * setter accepts any value or null, so nothing holds it inside this range.
     */
    public static final int SEVERITY_INFO = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_ERROR = 2;

    @Field
    private String           message;
    @Field
    private Integer          severity;
    @Field
    private String           location;
    @Field
    private Integer          lineNumber;
    @Field
    private String           sourceID;
    @Field
    private String           editorID;

    public VIRLMarker() {
        super();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setSeverity(Integer severity) {
        this.severity = severity;
    }

    public Integer getSeverity() {
        return severity;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setEditorID(String editorID) {
        this.editorID = editorID;
    }

    public String getEditorID() {
        return editorID;
    }
}
