/*
 * Declares an empty public class with no members.
 */
package Dravidor;

public class CommonFunction {
}
