/*
 * Declares a package-private class whose only member is an empty constructor.
 */
package com.valtarex.protocols.asmp;

class AsmpMarker
{
    AsmpMarker()
    {
        ;
    }
}
