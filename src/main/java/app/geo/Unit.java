/*
 * Length or area unit holding a symbol, which toString returns, and the factor that converts one
 * unit to metres or square metres.
 */
package app.geo;

public class Unit {
    public String symbol;
    public double toMeters;


    @Override
    public String toString() {
        return symbol;
    }


    public Unit(String symbol, double toMeters) {
        this.symbol = symbol;
        this.toMeters = toMeters;
    }


}
