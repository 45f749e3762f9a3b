// Stand-in for the ads SDK's initialisation status.
package adsinit;

public class AdsStatus {}
