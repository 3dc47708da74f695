package app.option;

/**
 * An option whose value is a double within a range.
 */
public class DoubleOption extends Option {
	DoubleOption(String key, String group, double value, double min, double max) {
		// The bounds are boxed as Double, so accepts takes only Double values between min and max,
		// both inclusive.
		super(key, group, Double.valueOf(value), Double.valueOf(min), Double.valueOf(max));
	}
}
