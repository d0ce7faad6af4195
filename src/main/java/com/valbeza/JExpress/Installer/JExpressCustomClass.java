package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A "trial copy/in-house use only" panel that is shown just before installing.
 * <p>
 * If this class is used, the package is treated as a trial copy that only works for a limited time.
 */
public class JExpressCustomClass extends WizardPanel implements JExpressConstants, InstallerConstants {

  /**
   * Shows static, unlocalized text only. addCustomWizardPanel never adds this class; naming it as
   * the before-install class is what marks the package as a trial copy.
   */
  public JExpressCustomClass(PropertyList installerProperties, Log errorLog) {
    super(installerProperties, errorLog);

    // Leaves a 20-pixel margin on every side of the panel.
    EmptyBorder eb = new EmptyBorder(20, 20, 20, 20);
    // The vertical BoxLayout holds a single GridBag panel that carries the labels.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(eb);
    GridBagConstraints gb = GridBagControl.getDefaultConstraints();
    gb.anchor = GridBagConstraints.CENTER;
    GridBagConstraints gbFrontMargin = GridBagControl.getDefaultConstraints();
    gbFrontMargin.weightx = 1;
    gbFrontMargin.fill = GridBagConstraints.HORIZONTAL;
    GridBagConstraints gbLast = GridBagControl.getDefaultConstraints();
    gbLast.fill = GridBagConstraints.HORIZONTAL;
    JPanel jpaneGb = new JPanel();
    GridBagControl gbc = new GridBagControl(jpaneGb);
    gbc.addVerticalSpace();
    JLabel jl = new JLabel("Trial Copy");
    // "Bold" is a family name that AWT does not recognise, so the Dialog family is used; the style
    // argument supplies the bold.
    LocaleTranslator.setFont(jl, new Font("Bold", Font.BOLD, 12));
    gbc.endRow(jl);
    gbc.addVerticalSpace();
    JLabel jlInst = new JLabel("This installer is for in-house evaluation only.");
    gbc.add(gb, jlInst);
    gbc.addVerticalSpace();
    jlInst = new JLabel("Distribution violates the JExpress license.");
    gbc.add(gb, jlInst);
    gbc.addVerticalSpace();
    jlInst = new JLabel("Did you create this installation package?");
    gbc.add(gb, jlInst);
    gbc.addVerticalSpace();
    add(jpaneGb);
}

  /**
   * Fixed English label, not taken from the localized strings.
   */
  public String getNextButtonLabel() {
    String nextLabel = "Install Now";
    return(nextLabel);
  }

  /**
   * Nothing needs to be done when this panel becomes active.
   * @param active true if this is the active panel
   */
  public void setActive(boolean active) { }
}
