package c.c.a.h;

import c.c.a.k.b_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the image picker library's config, put into the picker's intent under its simple
 * name: j the mode (1 single, 2 multiple), k the limit, d the images picked before, f and g titles.
 */
public class l implements Serializable {
    public int j;
    public int k;
    public boolean q;
    public boolean m;
    public boolean n;
    public ArrayList<b_2> d;
    public r b;
    public t c_4;
    public String f;
    public String g;
}
