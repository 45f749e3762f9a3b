// Stand-in for the ads SDK's ad controller (destroy, pause, resume); no ad service here.
package ads;

public class AdController {
    public void destroy() {}
    public void pause() {}
    public void resume() {}
}
