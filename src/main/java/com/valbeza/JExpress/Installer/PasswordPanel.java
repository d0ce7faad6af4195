/*
 * Wizard step that asks for an install password and lets the wizard continue only when the digest
 * of the typed text matches the installPasswordDigest property. The constructor lays out a bold
 * prompt above a password field stretched to full width. isOk performs the check and reports a
 * mismatch both to the user through note and to the error log.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.security.SecurityUtilities;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

public class
PasswordPanel
    extends WizardPanel
    implements JExpressConstants, InstallPropertyNames, InstallerConstants
{
    JPasswordField password;

    private final String
    getLocalizedString(String key)
    {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }

    /**
     * Nothing is prepared on activation, and the field keeps whatever was typed earlier.
     */
    public void setActive(boolean value)
    {
    }

    public boolean isOk()
    {
        boolean okContinuing = true;

        String passDigest = getPropertyList().getProperty("installPasswordDigest");
        // The typed text is turned into a digest string by SecurityUtilities and compared as a
        // string with the stored digest; the plain text is never compared directly.
        String testDigest = SecurityUtilities.toDigestString(password.getText());

        // A missing or empty stored digest rejects every entry, so the panel can only be passed
        // when a digest is configured and matches.
        if (passDigest == null || passDigest.length() == 0 ||
                passDigest.length() > 0 && !passDigest.equals(testDigest)) {
            okContinuing = false;
            note(getLocalizedString("IncorrectPassword"));
            getErrorLog().write("Incorrect password");
        }

        // return false to stop them from going on
        return okContinuing;
    }

    public String getName()
    {
        return "PasswordPanel";
    }

    public PasswordPanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);

        EmptyBorder emptyBorder = new EmptyBorder(20, 20, 20, 20);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(emptyBorder);

        GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
        // c gives the field the full row width: weight 1 with horizontal fill stretches it with
        // the panel, while the label row uses the default constraints.
        GridBagConstraints c = GridBagControl.getDefaultConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        JPanel passwordPanel = new JPanel();
        GridBagControl gbc = new GridBagControl(passwordPanel);

        gbc.addVerticalSpace();
        JLabel label = new JLabel(getLocalizedString("InstallPassword"));
        LocaleTranslator.setFont(label, new Font("Bold", Font.BOLD, 12));
        gbc.endRow(label);

        gbc.addVerticalSpace();
        password = new JPasswordField();
        password.setToolTipText(getLocalizedString("PasswordToolTip"));
        password.setEditable(true);
        gbc.endRow(c, password);

        gbc.addVerticalSpace();
        add(passwordPanel);
    }
}
