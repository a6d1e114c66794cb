// Stand-in for the browser's applet plug-in (none runs applets on this JDK): a Frame that holds
// the applet, gives it its code base http://HOST/ (the camera) and its <param> values, and calls
// init() and start(), then stop() and destroy() when the window closes.
// java -cp target/classes stubs/AppletViewer.java [HOST] [channel=N]
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;

@SuppressWarnings("removal")
public class AppletViewer extends Frame implements AppletStub {
    final Applet applet = new imgRequestStream();
    private final Properties parameters = new Properties();
    private final URL codeBase;

    public static void main(String[] args) throws Exception {
        new AppletViewer(args);
    }

    AppletViewer(String... args) throws Exception {
        super("imgRequestStream");
        String host = "127.0.0.1";
        for (String arg : args) {
            String[] param = arg.split("=", 2);
            if (param.length == 2) parameters.setProperty(param[0], param[1]);
            else host = arg;
        }
        codeBase = new URL("http://" + host + "/");
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(350, 685));
        add(applet);
        pack();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        setVisible(true);
        applet.start();
    }

    /**
     * Always true here, even before start() and after stop(), whereas a browser's stub is inactive
     * outside start to stop.
     */
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return parameters.getProperty(name); }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) {}
}
