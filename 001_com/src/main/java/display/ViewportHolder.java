/*
 * Keeps one shared Orientation, replaced on each updateState call and null until the first;
 * VrDisplayDirector.b reads it.
 */
package display;

import vrmath.Orientation;

public class ViewportHolder
{

    private static Orientation state ;

    public static Orientation getState() {

        return state;
    }

    public static void updateState( float centerX,float centerY,float angle,float zoom,int type)
    {

        // Type 1 keeps the angle; any other type negates it, so 30 becomes -30.
        if(type == 1){

            state = new Orientation(centerX, centerY, angle, zoom);
        }
        else {

            state = new Orientation(centerX, centerY, -angle, zoom);
        }
    }
}
