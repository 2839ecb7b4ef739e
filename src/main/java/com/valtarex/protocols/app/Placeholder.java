/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.valtarex.protocols.app;

class Placeholder
{

}
