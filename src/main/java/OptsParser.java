import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A class to parse options required by build tools.
 * Uses this form as a mutable Map.
 * <pre>
 * OptsParser prs = new OptsParser("usage: cmd [options] files...");
 * prs.addDefinition("key", "default value", "explanation");
 * prs.parse(args);
 * String[] s = prs.getOption("key");
 * </pre>
 */
public class OptsParser implements Map {

    /**
     * The one option we always define
     */
    private static final String HELP = "?";

    /**
     * A simple dialog to allow the user to specify options
     */
    static class OptionsDialog extends JDialog {
	/** the associated parser */
	private final OptsParser owner;

	/**
	 * Create the dialog
	 */
	public OptionsDialog(OptsParser owner, String title) {
	    // call super
	    super((Frame) null, title, true);

	    // save parser
	    this.owner = owner;

	    // get the content panel
	    Container contentPane = getContentPane();
	    contentPane.setLayout(new BorderLayout());

	    // form the main panel with key/value pairs 
	    JPanel mainPane = new JPanel();
	    mainPane.setLayout(new GridBagLayout());

	    // do the main box
	    Object[] keys = owner._defs.keySet().toArray();
	    TextField[] fields = new TextField[keys.length];
	    // Each definition gets its own row, with the label in column 0 and the text field in
	    // column 1.
	    for (int i = 0; i < keys.length; i++) {
		// add the key
		addComponent(mainPane, new JLabel((String) keys[i]), 0, i, 1, 1, 
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
		
		// add the value
		addComponent(mainPane, fields[i] = new TextField(20), 1, i, 1 , 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
	    }
	    // With no constraint, BorderLayout places the key/value panel in the centre.
	    contentPane.add(mainPane);

	    // add an OK button
	    Box okPane = new Box(BoxLayout.X_AXIS);
	    // The glue on both sides centres the OK button in the bottom row.
	    okPane.add(Box.createGlue());
	    JButton ok = new JButton("OK");
	    // on OK the filled fields become the options' values, the others get their defaults
	    ok.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    for (int i = 0; i < keys.length; i++) {
			if (fields[i].getText().length() > 0) {
			    owner._vals.put(keys[i], new String[] {fields[i].getText()});
			}
		    }
		    owner.addRemainingDefaults();
		    dispose();
		}
	    });
	    okPane.add(ok);
	    okPane.add(Box.createGlue());
	    contentPane.add(BorderLayout.SOUTH, okPane);
	}

	/**
	 * Add a component in the correct way to a JPanel using a grid bag layout
	 *
	 * @param panel the panel to add to
	 * @param comp the component to add
	 * @param x the grid x of a cell to add to
	 * @param y the grid y of a cell to add to
	 * @param gridWidth the number of grid cells it will occupy
	 * @param gridHeight the hight in grid cells it will occupy
	 * @param fill the fill style
	 * @param anchor the anchor style
	 */
	private void addComponent(JPanel panel, Component comp, int x, int y, int gridWidth, int gridHeight, int fill, int anchor) {
	     GridBagConstraints cons = new GridBagConstraints();
	     cons.gridx = x;
	     cons.gridy = y;
	     cons.gridwidth = gridWidth;
	     cons.gridheight = gridHeight;
	     cons.fill = fill;
	     cons.anchor = anchor;
	     panel.add(comp, cons);
	}
    }

    /**
     * the contents of the definitions
     */
    private HashMap _defs = new HashMap();

    /**
     * The command's usage description
     */
    private String _usage;

    /**
     * The contents of the defined parameters parameters
     */
    private HashMap _vals = new HashMap();

    /**
     * A copy of the arguments last parsed
     */
    private String[] _args;

    /**
     * Create this parser and set the usage message
     */
    public OptsParser(String usage) {
        this._usage = usage;
    }

    /**
     * Define an option
     *
     * @param opt the name of the option
     * @param def the default value or null if it doesn't take a value
     * @param message the standard error message for this option definition
     */
    public void addDefinition(String opt, String def, String message) {
        // Index 0 holds the default and index 1 the message. Defining the same option again
        // replaces both.
        this._defs.put(opt, new String[] {def, message});
    }

    /**
     * Add all remaining defaults
     */
    private void addRemainingDefaults() {
	// add the present default value for  missing options
	Object[] keys = this._defs.keySet().toArray();
	for (int i = 0; i < keys.length; i++) {
	    String[] value = (String[]) this._defs.get(keys[i]);
	    // Only options with a non-null default are filled in. An option without a default stays
	    // absent unless given, and an option that was given keeps its parsed values even if they
	    // are empty.
	    if (value[0] != null && !this._vals.containsKey(keys[i])) {
		// The default is wrapped in a one-element array so getOption always returns String[].
		this._vals.put(keys[i], new String[] {value[0]});
	    }
	}
    }

    /**
     * Remove all entries
     */
    public void clear() {
	// The Map methods act on the parsed values only, and the definitions are never changed by
	// them.
	this._vals.clear();
    }

    /**
     * Check if the map contains the key
     */
    public boolean containsKey(Object key) {
	return this._vals.containsKey(key);
    }

    /**
     * Check if the map contains the value
     */
    public boolean containsValue(Object value) {
	return this._vals.containsValue(value);
    }

    /**
     * Return the set of all entries
     */
    public Set entrySet() {
	return this._vals.entrySet();
    }

    /**
     * Get the value associated with the key
     */
    public Object get(Object key) {
	return this._vals.get(key);
    }

    /**
     * Return the value of one of the registered options
     *
     * @param opt the name of the option one wants the value of
     * @return option values or null if not encountered
     */
    public String[] getOption(String opt) {
        return (String[]) this._vals.get(opt);
    }

    /**
     * Return true iff the proxy is empty
     */
    public boolean isEmpty() {    
	return this._vals.isEmpty();
    }

    /**
     * Return the present keys
     */
    public Set keySet() {
	return this._vals.keySet();
    }

    /**
     * Get the <em>n</em> params at the end of the argument list
     */
    public String[] last(int n) {
        String[] ret = null;
        // parse must be called first. If n exceeds the argument count the result is null, and n of
        // zero gives an empty array. For example, with four arguments, last(2) starts at index 2
        // and returns the final two.
        if (n <= this._args.length) {
            int start = this._args.length - n;
            ret = new String[n];
            for (int i = 0; i < n; i++) {
                ret[i] = this._args[start + i];
            }
        }
        return ret;
    }

    /**
     * Parse a string of arguments to find which entries are known
     * arguments or options.  If any unexpected options are
     * encountered error messages are displayed using the standard
     * error message and then the system exits with return code 1.  If
     * -? is encountered the definitions are displayed and the system
     * exits with return code 0.
     */
    public void parse(String[] args) {
        // copy the array so that we can mutate this object
        // without side effects on the arguments originally passed
        // in
        String[] arr = new String[args.length];
        // The arguments are copied so that last() works on them as they were at parse time.
        System.arraycopy(args, 0, arr, 0, args.length);
        this._args = arr;

        ArrayList list = new ArrayList();
        String curOpt = null;
        boolean stop = false;

	// extract all the values from the arguments
	for (int i = 0; i < arr.length; i++) {

	    // decide if this is an option or not
	    if (arr[i].startsWith("-")) {
		// if not a first option then update the current
		// list of arguments with the previous otption
		if (curOpt != null) {
		    // A new option closes the previous one, so each option keeps the values that follow it
		    // up to the next "-" argument. An option given with no values is stored with an empty
		    // array, and an option given twice keeps only its last values.
		    this._vals.put(curOpt, arrayList2Array(list));
		    list.clear();
		}

		// update the current option
		curOpt = arr[i].substring(1);

		// if the request for help then stop now
		if (arr[i].equals("-?")) {
		    // Help ends parsing at once, so the arguments after "-?" are never read and no values
		    // are stored for it.
		    stop = true;
		    break;
		}
	    // the option is the value of the current option
	    } else {
		list.add(arr[i]);
	    }
	}

	// if asked for help then talk
	if (stop) {
	    printAllMessages();
	    System.exit(0);
	// otherwise store options
	} else if (curOpt != null) {
	    // The last option also takes every trailing non-option argument, so "-o x a b" stores
	    // {"x", "a", "b"} under "o".
	    this._vals.put(curOpt, arrayList2Array(list));
	}

	// find out if there are any unknown options
	boolean err = false;
	
	Object[] keys = this._vals.keySet().toArray();
	for (int i = 0; i < keys.length; i++) {
	    String key = (String) keys[i];
	    // Only the first unknown option is reported before the usage is printed.
	    if (!this._defs.containsKey(key)) {
		err = true;
		System.out.println("Unrecognised option: -" + key);
		break;
	    }
	}

	// report unknown options and quit
	if (err) {
	    printAllMessages();
	    System.exit(1);
	}

	// add in the remaining default values
	addRemainingDefaults();
    }

    /**
     * Print the usage followed by the message for each defined
     * option and a statement explaining how to get help.
     */
    public void printAllMessages() {
	Object[] keys = this._defs.keySet().toArray();
	System.out.println(this._usage);
	System.out.println("where options include:");
	for (int i = 0; i < keys.length; i++) {
	    String[] value = (String[]) this._defs.get(keys[i]);
	    // A null default means the option takes no value, so no default is printed.
	    if (value[0] == null) {
		System.out.println("-" + keys[i] + " " + value[1]);
	    } else {
		System.out.println("-" + keys[i] + " " + value[1] + 
				" Defaults to " + value[0] + ".");
	    }
	}
	System.out.println("-? Prints this message");
    }

    /**
     * Add a key and value pair to the map
     */
    public Object put(Object key, Object value) {
	// Values put here skip the definition check that parse performs.
	return this._vals.put(key, value);
    }

    /**
     * Add everything in a map to the arguments
     */
    public void putAll(Map map) {
	this._vals.putAll(map);
    }

    /**
     * Remove a key and value pair from the map
     */
    public Object remove(Object key) {
	return this._vals.remove(key);
    }

    /**
     * Return the number of keys
     */
    public int size() {
	return this._vals.size();
    }

    /**
     * Convert a list to an array of strings
     */
    private String[] arrayList2Array(ArrayList list) {
        String[] ret = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = (String) list.get(i);
        }
        return ret;
    }

    /**
     * Return the set of all values
     */
    public Collection values() {
	return this._vals.values();
    }
}
