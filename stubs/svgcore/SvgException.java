// Stand-in for the SVG library the editor's svg package was built on (an adapted AndroidSVG whose
// internals no registry serves): the SVG parse error.
package svgcore;

public class SvgException extends Exception {
	public SvgException(String message) {
		super(message);
	}

	public SvgException(String message, Throwable cause) {
		super(message, cause);
	}
}
