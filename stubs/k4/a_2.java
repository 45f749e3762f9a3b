// Stand-in for the obfuscated JSON factory (same as jsonfactory.DefaultJsonFactory).
package k4;

import jsonfactory.DefaultJsonFactory;

public class a_2 extends DefaultJsonFactory {}
