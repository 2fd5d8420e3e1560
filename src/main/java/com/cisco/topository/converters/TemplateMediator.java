package com.cisco.topository.converters;

import com.cisco.topository.model.PBCParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupDir;

/**
 *  Mediator between the topository com layer and the String template library
 */
public class TemplateMediator
{
    /**
     * Identify names of each parameter required by the template.
     * 
     * @param basePath The base directory of the template group
     * @param stTemplatePath The name of the template within the group
     * 
     * @return Collection containing all of the parameters in the template, or null
     */
    public static Collection<String> getStringTemplateParams(String basePath, String stTemplatePath)
    {
        // '^' is both start and stop delimiter, so templates write attributes as ^name^ instead of
        // ST's default <name>.
        STGroup templateGroup = new STGroupDir(basePath, '^', '^');
        ST template = templateGroup.getInstanceOf(stTemplatePath);
        // A missing template gives null here, but an empty string from renderStringTemplate.
        if (template == null) {
            return null;
        }
        
        // Only the parameter names are needed; the map values are ignored. A template that
        // declares no parameters has no attribute map.
        Map<String, Object> attributes = template.getAttributes();
        return attributes == null ? Collections.<String>emptyList() : attributes.keySet();
    }
    
    
    /**
     * Open the requested template in the supplied template group and render it using the supplied params
     */
    public static String renderStringTemplate(String basePath, String stTemplatePath, PBCParameters params)
    {
        // A new group is built on every call, so nothing loaded here is shared between renders.
        STGroup templateGroup = new STGroupDir(basePath, '^', '^');
        ST template = templateGroup.getInstanceOf(stTemplatePath);
    	
        if (template == null){
        	return "";
        }
        
    	// Assign values to params
    	if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry: params.entrySet()) {
            	// ST's add throws if the template declares parameters and this key is not one of
            	// them.
            	template.add(entry.getKey(), entry.getValue());
            }
    	}
    	 
    	return template.render();
    }
}
