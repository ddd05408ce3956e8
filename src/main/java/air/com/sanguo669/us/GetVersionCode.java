/*
 * Prints the fixed version string "1.2.5" to standard output and exits.
 */
package air.com.sanguo669.us;

public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("1.2.5");
	}
}
