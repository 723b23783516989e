/*
 * A Swing demo frame holds a fixed-layout panel of sample widgets and a button that prints that
 * panel through a PrinterJob obtained from PDFPrinterJob. Each widget is built lazily by a getter
 * that creates it on the first call and caches it in its field. initialize builds the content
 * pane, which pulls in the panel and the button, and then wires the button to the shared event
 * handler. Clicking the button calls IvjEventHandler, then connEtoC1, then PrintPanel, which sets
 * this frame as the Printable. The job then calls print, which draws the panel on page 0 only.
 * Errors during building go to handleException, whose body is empty, so they are discarded.
 */
package sample;

import com.solvalio.pdfPrinter.PDFPrinterJob;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class Sample extends JFrame implements Printable {

  /**
   * A single listener instance that receives the button's action events.
   */
  IvjEventHandler ivjEventHandler = new IvjEventHandler();

  // Routes the print button's action to PrintPanel
  class IvjEventHandler implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      // Events from any other source are ignored.
      if (e.getSource() == Sample.this.getjbPrintPanel())
        connEtoC1(e);
    }
  }

  private JButton ivjjbPrintPanel = null;
  private JButton ivjJButton1 = null;
  private JCheckBox ivjJCheckBox1 = null;
  private JPanel ivjJFrameContentPane = null;
  private JLabel ivjJLabel1 = null;
  private JPanel ivjjpPanel = null;
  private JRadioButton ivjJRadioButton1 = null;
  private JTextField ivjJTextField1 = null;

  public Sample() {
    super();
    initialize();
  }

  public Sample(String title) {
    super(title);
    initialize();
  }


  /**
   * PrintPanel catches its own errors, so this catch only sees what escapes it.
   */
  private void connEtoC1(java.awt.event.ActionEvent arg1) {
    try {
      this.PrintPanel(arg1);
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  private JButton getjbPrintPanel() {
    if (ivjjbPrintPanel == null) {
      try {
        ivjjbPrintPanel = new JButton();
        ivjjbPrintPanel.setName("jbPrintPanel");
        ivjjbPrintPanel.setText("Print Panel");
        // These coordinates are absolute in the content pane, which has no layout, and place the
        // button just below the panel, which ends at y = 178.
        ivjjbPrintPanel.setBounds(137, 191, 105, 25);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjjbPrintPanel;
  }

  private JButton getJButton1() {
    if (ivjJButton1 == null) {
      try {
        ivjJButton1 = new JButton();
        ivjJButton1.setName("JButton1");
        ivjJButton1.setText("JButton1");
        // Positions inside jpPanel are relative to the panel's own top-left corner.
        ivjJButton1.setBounds(64, 20, 85, 25);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJButton1;
  }

  private JCheckBox getJCheckBox1() {
    if (ivjJCheckBox1 == null) {
      try {
        ivjJCheckBox1 = new JCheckBox();
        ivjJCheckBox1.setName("JCheckBox1");
        ivjJCheckBox1.setText("JCheckBox1");
        ivjJCheckBox1.setBounds(64, 65, 97, 22);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJCheckBox1;
  }


  private JPanel getJFrameContentPane() {
    if (ivjJFrameContentPane == null) {
      try {
        ivjJFrameContentPane = new JPanel();
        ivjJFrameContentPane.setName("JFrameContentPane");
        // With a null layout, each child keeps exactly the bounds set in its getter.
        ivjJFrameContentPane.setLayout(null);

        // The field is already assigned, so calling the getter again returns the same pane without
        // recursing. The name passed as a constraint has no layout manager to use it.
        this.getJFrameContentPane().add(this.getjpPanel(), this.getjpPanel().getName());
        this.getJFrameContentPane().add(this.getjbPrintPanel(), this.getjbPrintPanel().getName());
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJFrameContentPane;
  }


  private JLabel getJLabel1() {
    if (ivjJLabel1 == null) {
      try {
        ivjJLabel1 = new JLabel();
        ivjJLabel1.setName("JLabel1");
        ivjJLabel1.setText("JLabel1");
        ivjJLabel1.setBounds(213, 29, 89, 14);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJLabel1;
  }


  private JPanel getjpPanel() {
    if (ivjjpPanel == null) {
      try {
        ivjjpPanel = new JPanel();
        ivjjpPanel.setName("jpPanel");
        ivjjpPanel.setBorder(new EtchedBorder());
        ivjjpPanel.setLayout(null);
        ivjjpPanel.setBounds(28, 26, 323, 152);
        // Same pattern as the content pane: the field is already set, so these getter calls do not
        // rebuild the panel.
        this.getjpPanel().add(this.getJButton1(), this.getJButton1().getName());
        this.getjpPanel().add(this.getJCheckBox1(), this.getJCheckBox1().getName());
        this.getjpPanel().add(this.getJRadioButton1(), this.getJRadioButton1().getName());
        this.getjpPanel().add(this.getJLabel1(), this.getJLabel1().getName());
        this.getjpPanel().add(this.getJTextField1(), this.getJTextField1().getName());

      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjjpPanel;
  }


  private JRadioButton getJRadioButton1() {
    if (ivjJRadioButton1 == null) {
      try {
        ivjJRadioButton1 = new JRadioButton();
        ivjJRadioButton1.setName("JRadioButton1");
        ivjJRadioButton1.setText("JRadioButton1");
        ivjJRadioButton1.setBounds(64, 107, 108, 22);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJRadioButton1;
  }


  private JTextField getJTextField1() {
    if (ivjJTextField1 == null) {
      try {
        ivjJTextField1 = new JTextField();
        ivjJTextField1.setName("JTextField1");
        ivjJTextField1.setText("TextField");
        ivjJTextField1.setBounds(213, 64, 89, 20);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJTextField1;
  }

  /**
   * Left empty, so any exception passed here is dropped.
   */
  private void handleException(Throwable exception) {
  }

  private void initConnections() throws Exception {
    // Runs after the content pane is built, so the button already exists when the listener is
    // attached.
    this.getjbPrintPanel().addActionListener(ivjEventHandler);
  }

  private void initialize() {
    try {
      this.setName("Sample");
      // main adds a listener that exits the JVM on closing, so when the frame is started from
      // main, closing it ends the program.
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // This size is later enlarged in main by the window insets.
      this.setSize(426, 240);
      this.setContentPane(this.getJFrameContentPane());
      this.initConnections();
    } catch (java.lang.Throwable e) {
      this.handleException(e);
    }
  }

  public static void main(String[] args) {
    try {
      Sample mysample = new Sample();
      mysample.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent e) {
          System.exit(0);
        }
      });
      // Insets are reported only once the frame has a native peer, so the frame is shown before
      // they are read.
      mysample.show();
      Insets insets = mysample.getInsets();
      // Adds the borders so the inner area keeps about 426x240. With insets of top 30, bottom 4
      // and sides 4, the frame becomes 434x274.
      mysample.setSize(mysample.getWidth() + insets.left + insets.right,
          mysample.getHeight() + insets.top + insets.bottom);
      mysample.setVisible(true);
    } catch (Throwable e) {
      System.err.println("Exception occurred in main() of javax.swing.JFrame");
      e.printStackTrace(System.out);
    }
  }

  /**
   * PrinterJob asks for pages from index 0 upward. Returning NO_SUCH_PAGE for index 1 ends the job
   * after one page, and the panel is painted through Component.print.
   */
  public int print(Graphics toPDF, PageFormat toPage, int pageNum) {
    if (pageNum == 0) {
      getjpPanel().print(toPDF);
      return Printable.PAGE_EXISTS;
    } else {
      return Printable.NO_SUCH_PAGE;
    }
  }

  public void PrintPanel(java.awt.event.ActionEvent arg1) {
    try {
      // The job comes from PDFPrinterJob instead of PrinterJob.getPrinterJob, and this frame
      // supplies the page content.
      PrinterJob pj = PDFPrinterJob.getPrinterJob();
      pj.setPrintable(this);
      // Asks for two copies whatever the dialog shows; a cancelled dialog prints nothing.
      pj.setCopies(2);
      if (pj.printDialog()) {
        pj.print();
      }
    } catch (Throwable t) {
      // Any failure in setting up the job or printing appears as a dialog showing the exception
      // message.
      JOptionPane.showMessageDialog(this, t.getMessage());
    }
  }
}
