/*
 * One named int identifier, opensourcelicense, held in a mutable static field.
 */
package app.resources;

public abstract class Raw {
    public static int opensourcelicense = 2131689473;
}
