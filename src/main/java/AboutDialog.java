import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is responsible for creating and showing a dialog with
 * information about the program.
 **/
class AboutDialog {

    /**
     * Create the dialog and show it.
     **/
    public static void showDialog() {

        // Create the dialog.
        dialog = new JDialog(ShareBrowse.getFrame(), "About", true);
        // The dialog is modal and owned by the main frame, so show() below blocks until the dialog
        // is disposed.
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Add the text and a panel with an OK button.
        JPanel textPanel = new JPanel(new GridLayout(0, 1));
        contentPane.add(textPanel, BorderLayout.CENTER);
        // GridLayout with zero rows and one column stacks each label on its own row, adding rows
        // as labels are added.
        textPanel.add(new JLabel("ShareBrowse v" + Constants.VERSION));
        textPanel.add(new JLabel("by Alex Sample"));
        textPanel.add(new JLabel("ShareBrowse uses jCIFS"));
        textPanel.add(new JLabel("see http://jcifs.samba.org"));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        JButton button;
        buttonPanel.add(button = new JButton("OK"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Disposing the dialog lets the blocked show() call return.
                dialog.dispose();
            } 
        });

        // Show the dialog.
        dialog.pack();
        // Pack first so the dialog has its final size before it is centered.
        ShareBrowse.centerDialog(dialog);
        dialog.show();

    }

    /**
     * The dialog.
     **/
    private static JDialog dialog;

}
