// Stand-in for the ads SDK's lifecycle helper (destroy, pause, resume); no ad service here.
package t1;

public class i_2 {
    public void a() {}
    public void c() {}
    public void d() {}
}
