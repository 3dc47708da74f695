package app.layout.sameLayer;

/**
 * Maps port sides to the sides of a node as the router counts them: 0 top, 1 right, 2 bottom,
 * 3 left.
 */
final class PortSides {
    private PortSides() {
    }

    /**
     * The router side of a port side (1 north, 2 south, 4 east, 8 west); any other port side gives
     * the fallback.
     */
    static int routerSide(int portSide, int fallback) {
        // A value with several bits set, such as 5, matches no case and gives the fallback.
        switch (portSide) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 4:
                return 1;
            case 8:
                return 3;
            default:
                return fallback;
        }
    }
}
