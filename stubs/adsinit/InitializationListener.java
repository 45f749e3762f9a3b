// Stand-in for the ads SDK's initialisation callback.
package adsinit;

public interface InitializationListener {
    void onComplete(AdsStatus status);
}
