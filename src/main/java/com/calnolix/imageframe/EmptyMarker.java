/*
 * Has no fields or methods, only an empty package-private constructor.
 */
package com.calnolix.imageframe;

final class EmptyMarker
{

    EmptyMarker()
    {
    }
}
