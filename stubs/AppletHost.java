import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for an applet host (no browser or applet viewer runs applets on Java 17). It takes
 * name=value arguments as the applet's parameters, loads MazeApplet with itself as the stub, and
 * shows it in a Frame of the given WIDTH and HEIGHT. For example:
 * java -cp target/classes stubs/AppletHost.java x=8 y=8 z=2 WIDTH=400 HEIGHT=430
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub {

    /** Parameters by lower-case name, since hosts match names without regard to case. */
    private Map<String, String> parameters = new HashMap<String, String>();

    /** The applet, created, initialized and started by the constructor. */
    MazeApplet applet = new MazeApplet();

    public AppletHost(String[] args) {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0)
                parameters.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
        }
        applet.setStub(this);
        applet.init();
        applet.start();
    }

    public String getParameter(String name) {
        return parameters.get(name.toLowerCase());
    }

    // The applet calls none of these; there is no page, so no document or code base.
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return null; }
    public URL getCodeBase() { return null; }
    public AppletContext getAppletContext() { return null; }
    /**
     * Resize requests do nothing here, where a browser host would resize the applet.
     */
    public void appletResize(int width, int height) {}

    public static void main(String[] args) {
        AppletHost host = new AppletHost(args);
        try {
            host.applet.setPreferredSize(new Dimension(
                    Integer.parseInt(host.getParameter("WIDTH")),
                    Integer.parseInt(host.getParameter("HEIGHT"))));
        } catch (NumberFormatException e) {
            // A missing or non-integer size leaves the frame at the applet's own preferred size.
        }
        Frame frame = new Frame("MazeApplet");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.add(host.applet);
        frame.pack();
        frame.setVisible(true);
    }
}
