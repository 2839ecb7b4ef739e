/*
 * Declares a package-private class holding nothing but an empty constructor.
 */
package com.valtarex.protocols.asmp;

class AsmpPlaceholder
{
    AsmpPlaceholder()
    {
        ;
    }
}
