/*
 * Holds a fixed table of ten integer point IDs, not sorted.
 */
package unnamed;

public final class PointIdList extends BaseConstants {

	public static final int[] pointIds = {
		0,
		11,
		13,
		14,
		19,
		25,
		28,
		21,
		22,
		26
	};

}
