/*
 * Declares an empty class with no fields or methods.
 */
package oblenor.entertainment.vocaladdiction;

public class StickMan 
{
}
