/*
 * Converts Kelvin to Celsius; for example, 300 K gives 26.85.
 */
package OWM;

public class Convertation{
    // Constants //
    public static final float KELVIN = 273.15f;

    // Logic Methods //
    public static float toCelsius(float _temp){
        return _temp - KELVIN;
    }

}
