/*
 * Declares an empty class with no fields or methods.
 */
package com.obbevex.randivonal.Models;

public class UserDatas
{
}
