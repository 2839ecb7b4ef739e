/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valtarex.protocols.adsap2;

class Adsap2Placeholder {
}
