import javax.swing.JOptionPane;

/** The example application: says hello, in a window unless started with -text. */
public class Hello {
    public static void main(String[] args) {
        String text = "Hello from the example application";
        if (args.length > 0 && args[0].equals("-text")) {
            System.out.println(text);
        } else {
            JOptionPane.showMessageDialog(null, text);
        }
    }
}
