// Stand-in for Hilt's component holder interface (short name as the app calls it).
package x3;

public interface b_2 {
    Object generatedComponent();
}
