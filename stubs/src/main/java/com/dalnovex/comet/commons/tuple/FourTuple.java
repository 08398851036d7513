// Stand-in for the maker's common library: four values.
package com.dalnovex.comet.commons.tuple;

public class FourTuple<A, B, C, D> {

    public final A first;
    public final B second;
    public final C three;
    public final D four;

    public FourTuple(A first, B second, C three, D four) {
        this.first = first;
        this.second = second;
        this.three = three;
        this.four = four;
    }
}
