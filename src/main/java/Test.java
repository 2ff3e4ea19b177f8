/**
 * Prints one fixed greeting line to standard output, then returns.
 */
public class Test {

	public static void main(String[] args) {
		System.out.println("Hellpw World");

	}

}
