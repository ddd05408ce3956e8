/*
 * Runs GetVersionCode.main with System.out redirected to a buffer and checks that it prints 1.2.5.
 */
import static org.junit.Assert.assertEquals;

import air.com.sanguo669.us.GetVersionCode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheVersion() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			// Restoring in finally keeps a throwing main from leaving later output going into the
			// buffer.
			System.setOut(stdout);
		}
		assertEquals("1.2.5", out.toString().trim());
	}
}
