/*
 * Reads the VIRL topology file named by the first argument and prints its counts sorted by key,
 * then the packaged icon names, then the model converted to VXR XML. The subtype location is set
 * to a fresh temporary directory first, before anything reads or adds subtypes.
 */
import com.cisco.topository.CountingModelVisitor;
import com.cisco.topository.TopositoryUtils;
import com.cisco.topository.converters.ManagementInterfaceGenerator;
import com.cisco.topository.converters.VirlToVxrConverter;
import com.cisco.topository.converters.VxrHelper;
import com.cisco.topository.model.VIRLTopology;
import com.cisco.topository.model.subtypes.SubtypeManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Reads a topology, prints its counts and the packaged icon names, and converts it to VXR XML.
 * Usage: TopologyExample TOPOLOGY.virl [VXR_RELEASE_DIR (default stubs/vxr)]
 */
public class TopologyExample {

    public static void main(String[] args) throws Exception {
        SubtypeManager.setLocation(Files.createTempDirectory("subtypes").toFile());
        VIRLTopology topology = TopositoryUtils.unmarshal(new File(args[0]));

        CountingModelVisitor counter = new CountingModelVisitor();
        topology.accept(counter);
        // The details map is copied into a TreeMap so the lines print in key order, e.g.
        // "vmm.annotation_count" before "vmm.node_count".
        new TreeMap<>(counter.getDetailsMap()).forEach((key, value) -> System.out.println(key + " = " + value));

        System.out.println("icons: " + String.join(", ", TopositoryUtils.getIconNames()));

        // A second argument names the VXR release directory; without one, the relative path
        // "stubs/vxr" is used.
        File release = new File(args.length > 1 ? args[1] : "stubs/vxr");
        File configDir = Files.createTempDirectory("vxr-configs").toFile();
        // The converter takes the revision read from that release, an empty string map and the
        // temporary directory, where the bootstrap configs are written.
        VirlToVxrConverter converter = new VirlToVxrConverter(release, new VxrHelper(release).getVxrRevision(),
                new HashMap<String, String>(), configDir, new ManagementInterfaceGenerator(null, null));
        System.out.println(converter.convertModel(topology, "simulation.dtd", "example"));
        System.out.println("bootstrap configs in " + configDir);
    }
}
