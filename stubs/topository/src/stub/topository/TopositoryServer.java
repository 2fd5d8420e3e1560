/*
 * Stand-in for the Topository server (not part of the library): a real Jackrabbit repository
 * (jackrabbit-core, Derby persistence) served over DavEx by jackrabbit-jcr-server's remoting
 * servlet on Jetty, at http://localhost:PORT/server, with the library's node types (virl.cnd)
 * registered at start. Log in as admin / admin.
 *
 * By hand: java stub.topository.TopositoryServer [port (8888)] [repository folder (target/topository)]
 */
package stub.topository;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.apache.jackrabbit.server.remoting.davex.JcrRemotingServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class TopositoryServer {

	private final RepositoryImpl repository;
	private final Server server;

	/** Starts the repository in home and serves it on port (0: any free port). */
	public TopositoryServer(int port, File home) throws Exception {
		// Derby's log goes beside the repository, not into the working folder
		if (System.getProperty("derby.stream.error.file") == null)
			System.setProperty("derby.stream.error.file", new File(home, "derby.log").getPath());
		repository = RepositoryImpl.create(RepositoryConfig.install(home));
		Session session = repository.login(new SimpleCredentials("admin", "admin".toCharArray()));
		try (Reader cnd = new InputStreamReader(TopositoryServer.class.getResourceAsStream("/virl.cnd"), StandardCharsets.UTF_8)) {
			CndImporter.registerNodeTypes(cnd, session, true);
		} finally {
			session.logout();
		}

		ServletHolder davex = new ServletHolder(new JcrRemotingServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected Repository getRepository() {
				return repository;
			}
		});
		davex.setInitParameter(JcrRemotingServlet.INIT_PARAM_RESOURCE_PATH_PREFIX, "/server");
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(davex, "/server/*");
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(context);
		try {
			server.start();
		} catch (Exception e) {
			repository.shutdown();
			throw e;
		}
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		try {
			server.stop();
		} finally {
			repository.shutdown();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		File home = new File(args.length > 1 ? args[1] : "target/topository");
		TopositoryServer topository = new TopositoryServer(port, home);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				topository.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		System.out.println("Topository at http://localhost:" + topository.getPort() + "/server (admin / admin)");
	}
}
