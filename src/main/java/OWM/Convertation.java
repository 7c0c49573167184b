package OWM;

public class Convertation{
    // Constants //
    public static final float KELVIN = 273.15f;

    // Logic Methods //
    public static float toCelsius(float _temp){
        if (_temp >= KELVIN){
            return _temp - KELVIN;
        } else {
            return _temp;
        }
    }

}
