package app.print;

import java.util.UUID;

/** Unique ids for page elements and page objects. */
public class IdGenerator {
	public static String generat() {
		return UUID.randomUUID().toString();
	}
}
