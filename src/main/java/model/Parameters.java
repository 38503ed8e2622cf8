/*
 * Holds one public value so a method can return a result through an argument.
 */
package model;

/**
 * 参数
 */
public class Parameters<T> {
   
    public T value;
}
