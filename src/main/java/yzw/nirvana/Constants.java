/*
 * Declares an empty public class with no fields, constants or methods.
 */
package yzw.nirvana;

public class Constants {
}
