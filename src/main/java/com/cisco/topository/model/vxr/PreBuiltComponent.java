/*
 * Pre-built component of type "panini_rplc" whose settings are held as parameter children.
 * getParams gathers those children into one PBCParameters keyed by parameter name, taking each
 * value in its subclass form. It has no ID choices and no default ID, its XML element is
 * preBuiltComponent, and its @Node gives no JCR type of its own. Its XmlSeeAlso adds the parameter
 * classes to the component model, so JAXB binds them as well.
 */
package com.cisco.topository.model.vxr;

import com.cisco.topository.IModelVisitor;
import com.cisco.topository.model.AbstractContainer;
import com.cisco.topository.model.AbstractModelObject;
import com.cisco.topository.model.PBCParameters;
import com.cisco.topository.model.VIRLConnection;
import com.cisco.topository.model.VIRLGroup;
import com.cisco.topository.model.VIRLInterface;
import com.cisco.topository.model.VIRLNode;
import com.cisco.topository.model.VIRLTopology;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.apache.jackrabbit.ocm.mapper.impl.annotation.Node;

@Node(extend = AbstractComponent.class)
@XmlRootElement(name=PreBuiltComponent.ELEMENT_NAME)
@XmlSeeAlso({VIRLTopology.class, VIRLGroup.class, AbstractContainer.class,
    AbstractModelObject.class, VIRLConnection.class, VIRLNode.class, VIRLInterface.class,

    AbstractCardComponent.class, AbstractComponent.class, FabricCardComponent.class, LineCardComponent.class,
    PlatformComponent.class, PLIMComponent.class, PortComponent.class, RouteCardComponent.class,
    ServerCardComponent.class, ServiceCardComponent.class, ShelfComponent.class, VXRNodeType.class,
    ParameterModelObject.class, ListParameterModelObject.class, NestedListParameterModelObject.class})
public class PreBuiltComponent extends AbstractComponent {
    private static final long serialVersionUID = 1L;


    public static final String ELEMENT_NAME = "preBuiltComponent";
    public static final String PROP_LOCATION = "PreBuiltComponent.location";

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public VXRNodeType getType() {
        return VXRNodeType.PreBuiltComponent;
    }

    @Override
    public String getDefaultType() {
        return "panini_rplc";
    }

    @Override
    public String[] getPossibleTypes() {
        return new String[] {"panini_rplc"};
    }

    @Override
    public String[] getPossibleIDs() {
        // Returns null rather than an empty array, so callers that list IDs must handle null.
        return null;
    }

    @Override
    public String getDefaultID() {
        return null;
    }

    public PBCParameters getParams() {
        PBCParameters params = new PBCParameters();
        // Children that are not parameters are skipped. The value put for each parameter is
        // whatever its subclass returns, such as a String from ParameterModelObject or a
        // String[][] table from NestedListParameterModelObject.
        for(AbstractModelObject child : getChildren()) {
            if(child instanceof ParameterBaseModelObject) {
                ParameterBaseModelObject parameter = (ParameterBaseModelObject) child;
                params.put(parameter.getName(), parameter.getParameterValue());
            }
        }
        return params;
    }

    @Override
    public void accept(IModelVisitor visitor) {
        // pre-built components are not visited
    }
}
