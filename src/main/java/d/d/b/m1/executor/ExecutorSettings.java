/*
 * Empty settings type; both executor constructors accept it and read nothing from it.
 */
package d.d.b.m1.executor;

public class ExecutorSettings {
}
