/*
 * Exposes one mutable static int id, cities, read by its field name.
 */
package app.res;

public abstract class ArrayRes {

    public static int cities = 2130903040;
}
