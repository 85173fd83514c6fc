/*
 * Reads console lines through one lazily opened Scanner on standard input; any read failure, such
 * as end of input, prints a notice and exits with status 1.
 */
package lib;

import java.util.Scanner;

public class InputUtils {
	
	private static Scanner _mScanner;

	private static String readInput() {
		if (_mScanner == null) {
			_mScanner = new Scanner(System.in);
		}
		String content = "";
		try {
			content = _mScanner.nextLine();
		} catch (Exception e) {
			//Interrupt or end of stream (user presses ^C or ^Z)	
			System.out.println("");
			System.out.println("Interrupted, Exiting");
			System.exit(1);
		}
		return content;
	}
	
	public static String getInput() {
		return InputUtils.readInput();
	}
	
	public static void closeInput() {
		if (_mScanner != null) {
			_mScanner.close();
		}
	}
	
	public static int getInputNumber() {
		// A non-numeric line propagates NumberFormatException to the caller.
		return Integer.parseInt(InputUtils.readInput());
	}
}
