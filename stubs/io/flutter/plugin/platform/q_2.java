// Stand-in for a Flutter platform class under its R8 name: keeps the flag f(boolean) is handed.
package io.flutter.plugin.platform;

public class q_2 {
    public boolean flag;

    public void f(boolean flag) {
        this.flag = flag;
    }
}
