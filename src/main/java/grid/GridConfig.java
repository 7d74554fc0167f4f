package grid;

/**
 * Grid settings of the tie composer.
 */
public class GridConfig {

    /**
     * A character size choice: the size label and the grid columns and rows it gives.
     */
    public static class SizeSpec {
        public int size;
        public int columns;
        public int rows;

        public SizeSpec(int size, int columns, int rows) {
            this.size = size;
            this.columns = columns;
            this.rows = rows;
        }
    }
}
