// Stand-in for the Google API client's JSON factory (nothing is sent, so nothing is encoded).
package jsonfactory;

public class DefaultJsonFactory {}
