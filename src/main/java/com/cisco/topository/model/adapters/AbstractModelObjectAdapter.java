package com.cisco.topository.model.adapters;

import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.XPathModelObjectAdapter;

/**
 * Writes a model object as its XPath and reads it back from the topology being read, which the
 * reader hands over with setRoot; without one it reads null.
 */
public class AbstractModelObjectAdapter extends AbstractStringAdapter<AbstractModelObject> {

    private VIRLTopology root;

    public void setRoot(VIRLTopology root) {
        this.root = root;
    }

    public String marshal(AbstractModelObject modelObject) {
        return XPathModelObjectAdapter.toString(modelObject);
    }

    public AbstractModelObject unmarshal(String path) {
        return XPathModelObjectAdapter.toObject(root, path);
    }
}
