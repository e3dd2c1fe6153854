import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Assembles code fragments from an XML tree into java source
 * and plain output files
 */
public class Comb {
    /**
     * Contains a string copy of the copyright
     */
    private String _copyrightString = null;

    /**
     * Contains the classes the maker is trying to define
     * They are stored with the name as the key
     */
    private Hashtable _classes = new Hashtable();

    /**
     * Contains references to all the code fragments
     * These are stored with the name as the key, in document order
     */
    private LinkedHashMap _codeFragments = new LinkedHashMap();

    /**
     * Create the builder acting on a document
     */
    public Comb(XmlDocument doc) {
        // top-level DOM element
        Element lit = doc.getDocumentElement();
        if (lit.getAttribute("VERSION").equals("")) {
            System.out.println("Comb: !!WARNING!! LIT tags need a version attribute");
        }

        // skip to the first node
        Element node = (Element) lit.getFirstChild();

        // If this is a copyright element, push the text
        if (node.getTagName().equals("COPYRIGHT")) {
            preProcessCopyright(node);
            // get the next tag
            node = (Element) node.getNextSibling();
        }

	// process all the sections 
	for (; node != null; node = (Element) node.getNextSibling()) {
	    preProcessSection(node);
	}

	// classes and code fragments should now be in place.
	// only outputting to do.
	// first to some processing on the data
	// make the links 
	System.out.println("Comb: processing");
	Enumeration enu = Collections.enumeration(this._codeFragments.keySet());
	while (enu.hasMoreElements()) {
	    // get the fragment being expanded
	    CodeFragment frag = (CodeFragment) this._codeFragments.get(enu.nextElement());

	    // find out what it extends
	    String ename = frag.getExtends();

	    // if it extends something
	    if (ename != null) {
		// if it extends a fragment
		if (this._codeFragments.containsKey(ename)) {
		    ((CodeFragment) this._codeFragments.get(ename)).addFragment(frag.getName());

		// if it extends a class
	        } else if (this._classes.containsKey(ename)) {
		    ((ClassRep) this._classes.get(ename)).addFragment(frag.getName());

		// it's not been able to find what it extends 
		} else {
		    System.out.println("Comb: unable to find extended fragment " + ename + " mentioned in fragment " + frag.getName());
		}
	    }
	}

	// second create all the classes
	System.out.println("Comb: outputing");
	enu = this._classes.elements();
	while (enu.hasMoreElements()) {
	    // get the class being output
	    ClassRep clas = (ClassRep) (enu.nextElement());
	    clas.output();
	}
    }

    /**
     * Start the builder running
     */
    public static void main(String argv[]) {
        if (argv.length != 1) {
            System.err.println("Usage: cmd filename");
            System.exit(1);
        }

        try {
	    // Parse the file
            XmlDocument doc = XmlDocument.createXmlDocument(Resolver.createInputSource(new File(argv[0])),
                                                            true);

            // Merge adjacent text nodes so each element holds its text
            // in a single child node.
            doc.getDocumentElement().normalize();
	    
	    // start the builder
            new Comb(doc);

            // Exit cleanly.
            System.exit(0);
        } catch (SAXParseException err) {
            System.out.println("** Parsing error" + ", line " + err.getLineNumber()
                               + ", uri " + err.getSystemId());
            System.out.println("   " + err.getMessage());

        } catch (SAXException e) {
            Throwable t = e.getException();
            if (t == null) {
                t = e;
            }
            t.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Exit with the failure status.
        System.exit(1);
    }

    /**
     * Do some preprocessing on a class
     */
    private void preProcessClass(Element clas) {
	ClassRep rep = new ClassRep(ClassRep.CLASS);

	String ename = clas.getAttribute("NAME");
	rep.setName(ename);
	rep.setExtends(clas.getAttribute("EXTENDS"));
	rep.setImplements(clas.getAttribute("IMPLEMENTS"));
	rep.setPackage(clas.getAttribute("PACKAGE"));
	String att = clas.getAttribute("ABSTRACT");

	// determine if it is abstract
	boolean abs = att.equals("T");
	rep.setAbstract(abs);

	// put the class into the class hashtable
	this._classes.put(ename, rep);

	// add the prelude fragment to the hashtable
	CodeFragment prel = new CodeFragment();
	prel.setName(ename + ".prelude");
	prel.setCode("");
	this._codeFragments.put(ename + ".prelude", prel);

	System.out.println("Comb: Adding class " + ename);
    }

    /**
     * Do some preprocessing for code fragments
     */
    private void preProcessCode(Element code) {
        String ename = code.getAttribute("NAME");
        String exten = code.getAttribute("EXTENDS");
        String weightStr = code.getAttribute("WEIGHT");

        int weight = 0;
        if (weightStr.length() > 0) {
            try {
                weight = Integer.parseInt(weightStr);
            }
            catch (NumberFormatException e) {
                System.out.println("Comb: can't parse weight " + weightStr
                                   + " in fragment " + ename);
            }
        }

	Text text = (Text) code.getFirstChild();
	try {
	    String codeStr = text == null ? "" : text.getData();
	    // record the fragment together with what it extends
	    if (exten.length() > 0) {
		// put the fragment into the segment hash table
		CodeFragment frag = new CodeFragment();
		frag.setName(ename);
		frag.setCode(codeStr);
		frag.setExtends(exten);
                frag.setWeight(weight);
		this._codeFragments.put(ename, frag);

		System.out.println("Comb: Adding fragment " + ename);
	    }
	} catch (Exception t) {
	    System.out.println(t);
	}
    }

    /**
     * Get the copyright statement
     *
     * The statement is stored in an internal string that
     * all generated class and interface files start with
     */
    private void preProcessCopyright(Element copy) {
	Text text = (Text) copy.getFirstChild();
	try {
	    this._copyrightString = text.getData();
	    System.out.println("Comb: Copyright");
	} catch (Exception t) {
	    System.out.println(t);
	}
    }

    /**
     * Do some preprocessing on a file for output
     */
    private void preProcessFile(Element file) {
        ClassRep clas = new ClassRep(ClassRep.FILE);

	//the name of the file
	String ename =  file.getAttribute("NAME");
	//the class represents the file;
	clas.setName(ename);
	//get the content of the file
	Text text = (Text) file.getFirstChild();
	try {
	    clas.setFileContents(text.getData());
	} catch (Exception t) {
	    System.out.println(t);
	}

	// put the file into the class hash table
	this._classes.put(ename, clas);

        System.out.println("Comb: Adding file " + ename);
    }

    /**
     * Do some preprocessing on an interface
     */
    private void preProcessInterface(Element clas) {
        ClassRep rep = new ClassRep(ClassRep.INTERFACE);

	String ename = clas.getAttribute("NAME");
	rep.setName(ename);
	rep.setExtends(clas.getAttribute("EXTENDS"));
	rep.setPackage(clas.getAttribute("PACKAGE"));
	// an interface implements nothing
	rep.setImplements("");

	// put the class into the class hashtable
	this._classes.put(ename, rep);

	// add the prelude fragment to the hashtable
	CodeFragment prel = new CodeFragment();
	prel.setName(ename + ".prelude");
	prel.setCode("");
	this._codeFragments.put(ename + ".prelude", prel);

	System.out.println("Comb: Adding interface " + ename);
    }

    /**
     * Process the code sections
     */
    private void preProcessSection(Element section) {

	// run through the nodes
	Element node = (Element) section.getFirstChild();
	while (node != null) {
	    // decide how to deal with the node
	    if (node.getTagName().equals("NARRATIVE")) {

		// narrative text is skipped
	    } else if (node.getTagName().equals("CODE")) {

		// if it is a code segment then load it etc
		preProcessCode(node);

	    } else if (node.getTagName().equals("CLASS")) {

		// if it is a class segment then set up the class
		preProcessClass(node);

	    } else if (node.getTagName().equals("INTERFACE")) {

		// if it is a interface segment then set up the interface
		preProcessInterface(node);

	    } else if (node.getTagName().equals("FILE")) {

		// if it is a file segment then handle the content
		preProcessFile(node);

	    // if it is a subsection then recurse down
	    } else if (node.getTagName().equals("SUBSECTION")) {
		preProcessSubSection(node);
	    }

	    // move onto the next node
	    node = (Element) node.getNextSibling();
	}
    }

    /**
     * Process the code sub sections
     */
    private void preProcessSubSection(Element section) {

	// run through the nodes
	Element node = (Element) section.getFirstChild();
	while (node != null) {
	    // decide how to deal with the node
	    if (node.getTagName().equals("NARRATIVE")) {

		// narrative text is skipped
	    } else if (node.getTagName().equals("CODE")) {

		// if it is a code segment then load it etc
		preProcessCode(node);

	    } else if (node.getTagName().equals("CLASS")) {

		// if it is a class segment then set up the class
		preProcessClass(node);

	    } else if (node.getTagName().equals("INTERFACE")) {

		// if it is a interface segment then set up the interface
		preProcessInterface(node);

	    } else if (node.getTagName().equals("FILE")) {

		// if it is a file segment then handle the content
		preProcessFile(node);
	    }
	    // move onto the next node
	    node = (Element) node.getNextSibling();
	}
    }

    /**
     * Internal class to represent class names etc
     */
    class ClassRep {

	/** Indicates the ClassRep is a java class */
	public static final int CLASS = 0;

	/** Indicates the ClassRep is a java interface */
	public static final int INTERFACE = 1;

	/** Indicates the ClassRep is a file to be printed */
	public static final int FILE = 2;

	/** the type of ClassRep */
	private int _type = CLASS;

	/** the name of the class */
	private String _name = null;

	/** what it extends */
	private String _extends = null;

	/** the interfaces that need to be implemented */
	private String _implements = null;

	/** the package that the class is in */
	private String _package = null;

	/** is the class abstract */
	private boolean _abstract = false;

	/** the content of the file */
	private String _fileContents = null;

	/**
	 * The names of the fragments that extend this class
	 */
	private ArrayList _fragments = new ArrayList();

	/**
	 * Create a new ClassRep of the given type
	 */
	public ClassRep(int type) {
	    this._type = type;
	}

	/**
	 * Add a fragment name to the fragments list
	 */
	public void addFragment(String name) {
	    this._fragments.add(name);
	}

	/**
	 * Return the extends name
	 */
	public String getExtends() {
	    return this._extends;
	}

	/**
	 * Return the file content
	 */
	public String getFileContents() {
	    return this._fileContents;
	}

	/**
	 * Return the implements name
	 */
	public String getImplements() {
	    return this._implements;
	}

	/**
	 * Return the name
	 */
	public String getName() {
	    return this._name;
	}

	/**
	 * Return the package name
	 */
	public String getPackage() {
	    return this._package;
	}

	/**
	 * get the type of ClassRep
	 */
	public int getType() {
	    return this._type;
	}

	/**
	 * Is the class abstract
	 */
	public boolean isAbstract() {
	    return this._abstract;
	}

	/**
	 * Output the class being represented
	 * It is output in an ordered way to file
	 */
	public void output() {
	    FileOutputStream fos = null;
	    PrintStream ps = null;

	    // open the destination files
	    try {
		fos = new FileOutputStream(this.getName() + (_type != FILE ? ".java" : ""));
		ps = new PrintStream(fos);
	    } catch(IOException e) {
		System.out.println(e);
		System.exit(1);
	    }

	    if (_type != FILE) {
		// output the copyright if applicable
		outputCopyright(ps);
		ps.println("//This file generated automatically from the MARIUS LP system, please do not edit.");

		// print the package statement
		if (this._package.length() > 0) {
		    ps.println("package " + this._package + ";");
		    ps.println();
		}

		// print the prelude -- import and stuff
		CodeFragment frag = (CodeFragment) _codeFragments.get(this._name + ".prelude");
		frag.output(ps);
		ps.println();

		// print the class header
		ps.print("public ");
		if (this.isAbstract()) {
		    ps.print("abstract ");
		}
		ps.print((_type == INTERFACE ? "interface " : "class ") + this.getName());
		if (this._extends.length() > 0) {
		    ps.print(" extends " + this._extends);
		}
		if (this._implements.length() > 0) {
		    ps.print(" implements " + this._implements);
		}
		ps.println(" {");

		// print the body of the class
		outputCode(ps);
		// update layout
		ps.println();
		// print the class footer
		ps.println("} //End of class " + this._name);
	    } else {
		if (_fileContents != null) 
		    // print the content of the file
		    ps.print(_fileContents);
		outputCode(ps);
	    }
	    ps.close();
	}

	/**
	 * Output all the code required to the PrintStream after sorting the fragments
	 */
	private void outputCode(PrintStream ps) {
	    // sort the fragments in weight order
	    Collections.sort(this._fragments, new WeightComparator());

	    // output the fragments in order
	    for (int i = 0; i <  this._fragments.size(); i++) {
		String fragName = (String) this._fragments.get(i);
		CodeFragment frag = (CodeFragment) Comb.this._codeFragments.get(fragName);
		frag.output(ps);
	    }
	}

	/**
	 * Output a copyright statement
	 */
	private void outputCopyright(PrintStream ps) {
	    if (Comb.this._copyrightString != null) {
		ps.println(Comb.this._copyrightString);
	    }
	}

	/**
	 * Set if the class is abstract
	 */
	public void setAbstract(boolean abs) {
	    this._abstract = abs;
	}

	/**
	 * Set the extends class
	 */
	public void setExtends(String exten) {
	    this._extends = exten;
	}

	/**
	 * Set the file content
	 */
	public void setFileContents(String contents) {
	    this._fileContents = contents;
	}

	/**
	 * Set the implements interface
	 */
	public void setImplements(String impl) {
	    this._implements = impl;
	}

	/**
	 * Set the name of the class
	 */
	public void setName(String name) {
	    this._name = name;
	}

	/**
	 * Set the name of the package
	 */
	public void setPackage(String pack) {
	    this._package = pack;
	}

	/**
	 * Set the type of ClassRep
	 */
	public void setType(int type) {
	    this._type = type;
	}
    }

    /**
     * Internal class to represent a code fragment
     */
    public class CodeFragment {
        private String _name = null;
        private String _extends = null;
        private String _code = null;
        private int _weight;

	/**
	 * The names of the fragments that extend this fragment
	 */
	private ArrayList _fragments = new ArrayList();

	/**
	 * Add a fragment name to the fragments list
	 */
	public void addFragment(String name) {
	    this._fragments.add(name);
	}

	/**
	 * Return the code
	 */
	public String getCode() {
	    return this._code;
	}

	/**
	 * Return the extends name
	 */
	public String getExtends() {
	    return this._extends;
	}

	/**
	 * Return the name
	 */
	public String getName() {
	    return this._name;
	}

	/**
	 * Get the weight from the code
	 */
	public int getWeight() {
	    return this._weight;
	}

	/**
	 * Output the code to the PrintStream as-is, followed by the
	 * fragments that extend it.
	 */
	public void output(PrintStream ps) {
	    // print this fragment's own code
	    ps.print(this.getCode());

	    // sort the fragments in weight order
	    Collections.sort(this._fragments, new WeightComparator());

	    // output the fragments in order
	    for (int i = 0; i <  this._fragments.size(); i++) {
		String fragName = (String) this._fragments.get(i);
		CodeFragment frag = (CodeFragment) Comb.this._codeFragments.get(fragName);
		frag.output(ps);
	    }
	}

	/**
	 * Set the code content of the code fragment
	 */
	public void setCode(String code) {
	    this._code = code;
	}

	/**
	 * Set the extends class
	 */
	public void setExtends(String exten) {
	    this._extends = exten;
	}

	/**
	 * Set the name of the code
	 */
	public void setName(String name) {
	    this._name = name;
	}

        /**
         * Set the weight in the code
         */
        public void setWeight(int weight) {
            this._weight = weight;
        }
    }

    /**
     * Internal class to order code fragments by weight
     */
    public class WeightComparator implements Comparator {
	/** Compare weighted fragments */
	public int compare(Object o1, Object o2) {
	    String name1 = (String) o1;
	    String name2 = (String) o2;

	    // get the fragments
            CodeFragment frag1 = (CodeFragment) Comb.this._codeFragments.get(name1);
            CodeFragment frag2 = (CodeFragment) Comb.this._codeFragments.get(name2);

	    // compare the weights
            return frag1.getWeight() - frag2.getWeight();
	}
    }
}
