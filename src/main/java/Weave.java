import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*
**  Output an HTML document from a literate XML document.
*/
public class Weave
{
    private static final String VERSION = "0.5";
    private FileOutputStream    _fos;
    private PrintStream         _pos = null;
    private Hashtable           _classes = new Hashtable();
    private Hashtable           _codeFragments = new Hashtable();
    private int                 _sectionNumber = 1;
    private int                 _subsectionNumber = 1;
    private String              _javadocPrefix = "";
    private static OptsParser   _userOptions;

    /*
    **  Instantiate itself so as to convert XML to HTML.
    **
    **  @param xmlDoc The top-level XML document.
    */
    public Weave( XmlDocument xmlDoc )
    {
        if ( _userOptions.containsKey( "javadoc" ) )
        {
            _javadocPrefix = _userOptions.getOption( "javadoc" )[ 0 ];
        }

        if ( _userOptions.containsKey( "version" ) )
        {
            System.out.println( "Weave: version " + VERSION );
        }

        try
        {
            _fos = new FileOutputStream( "out.html" );
            _pos = new PrintStream( _fos );
        }
        catch ( IOException e )
        {
            System.out.println( e );

            System.exit( 1 );
        }

        Element root = xmlDoc.getDocumentElement();

        if ( root.getAttribute( "VERSION" ).equals( "" ) )
        {
            System.out.println
                ( "Weave: !!WARNING!! LIT tags need a version attribute" );
        }

        Element section = (Element) root.getFirstChild();

        //  LIT header information

        outputHeader( root );

        if ( section.getTagName().equals( "COPYRIGHT" ) )
        {
            section = (Element) section.getNextSibling();
        }

        //  Each <SECTION>

        for ( ;
              section != null;
              section = (Element) section.getNextSibling() )
        {
            processSection( section );
        }

        //  LIT trailer information

        outputTrailer();

        _pos.close();
    }
    
    /*
    **  Run the parser using command line arguments.
    */
    public static void main ( String[] args )
    {
        _userOptions = new OptsParser
            ( "Usage: java Weave [-options] source-file" );

        _userOptions.addDefinition
            ( "javadoc", null, "Optional. This prefixes all javadoc URLS." );

        _userOptions.addDefinition
            ( "version", null, "Optional. This prints out the version number." );

        _userOptions.parse( args );
 
        if ( args.length < 1 )
        {
            _userOptions.printAllMessages();

            System.exit( 1 );
        }

        String filename = _userOptions.last( 1 )[ 0 ];

        System.out.println( "Weave: Processing file " + filename );
        
        try
        {
            XmlDocument xmlDoc = XmlDocument.createXmlDocument
                ( Resolver.createInputSource( new File( filename ) ), true );

            xmlDoc.getDocumentElement().normalize();
            
            new Weave( xmlDoc );

            System.exit( 0 );
        }
        catch ( SAXParseException e )
        {
            System.out.println
                ( "** Parsing error" +
                  ", line " + e.getLineNumber() +
                  ", uri " + e.getSystemId() );

            System.out.println( "   " + e.getMessage() );
        }
        catch ( SAXException e )
        {
            Throwable thr = e.getException();

            if ( thr == null )
            {
                thr = e;
            }
            
            thr.printStackTrace();
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
        }

        System.exit( 1 );
    }
    
    /*
    **  Output standard HTML headers.
    **
    **  @param lit The LIT top element for the document.
    */
    private void outputHeader( Element lit )
    {
        _pos.println
            ( "<!-- This document generated automatically " +
              "from the Marius LP system. Please do not edit.-->" );

        _pos.println( "<HTML><HEAD>" );

        String title = lit.getAttribute( "TITLE" );

        _pos.println( "<TITLE>" + title + "</TITLE>" );

        _pos.println( "</HEAD><BODY><H1>" + title + "</H1>" );
    }

    /*
    **  Output standard HTML footers.
    */
    private void outputTrailer()
    {
        _pos.print( "</BODY></HTML>" );
    }

    /*
    **  Output class information.
    **
    **  @param clazz The CLASS to process.
    */
    private void processClass( Element clazz )
    {
        String visibility = clazz.getAttribute( "VISIBILITY" );
        String name = clazz.getAttribute( "NAME" );
        String extendsClause = clazz.getAttribute( "EXTENDS" );
        String implementsClause = clazz.getAttribute( "IMPLEMENTS" );
        String packageName = clazz.getAttribute( "PACKAGE" );
        boolean isAbstract = clazz.getAttribute( "ABSTRACT" ).equals( "T" );

        _pos.println
            ( "<HR><A NAME = \"" + name + "\"></A><PRE>" );
                    
        if ( packageName.length() > 0 )
        {
            _pos.println( "package " + packageName + ";" );
            _pos.println();
        }

        _pos.print
            ( visibility.toLowerCase() +
              ( isAbstract ? " abstract " : " " ) + "class " + name + " " );

        if ( extendsClause.length() > 0 )
        {
            _pos.print( "extends " + extendsClause + " " );
        }
                
        if ( implementsClause.length() > 0 )
        {
            _pos.print( "implements " + implementsClause + " " );
        }

        _pos.println( " {" );
        _pos.println( "    ...." );
        _pos.println( "}</PRE>" );

        _pos.println
            ( "<A HREF = \"" + name + ".java\">" +
              "See the complete code for " + name +
              " here.</A><HR>" );
    }
        
    /*
    **  Output "literate" code.
    */
    private void processCode( Element code )
    {
        // if elide then do nothing

        if ( code.getAttribute( "ELIDE" ).equals( "F" ) )
        {
            Text innerText = (Text) code.getFirstChild();

            String name = code.getAttribute( "NAME" );

            try
            {
                String data = innerText == null ? "" : innerText.getData();

                // a named anchor so the code can be referenced

                _pos.println( "<A NAME = \"" + name + "\"></A>" );

                _pos.print( "<PRE>" );
	
                for ( int i = 0; i < data.length(); i++ )
                {
                    char ch = data.charAt( i );
	
                    if ( ch == '<' )
                    {
                        _pos.print( "&lt;" );
                    }
                    else if ( ch == '&' )
                    {
                        _pos.print( "&amp;" );
                    }
                    else
                    {
                        _pos.print( ch );
                    }
                }

                _pos.print( "</PRE>" );
            }
            catch ( Exception e )
            {
                System.out.println( e );
            }
        }
    }

    /*
    **  Output file information.
    */
    private void processFile( Element file )
    {
        // if elide then do nothing

        if ( file.getAttribute( "ELIDE" ).equals( "F" ) )
        {
            Text innerText = (Text) file.getFirstChild();

            String name = file.getAttribute( "NAME" );

            try
            {
                String data = innerText.getData();

                // a named anchor so the file can be referenced

                _pos.println( "<A NAME = \"" + name + "\"></A>" );

                _pos.print( "<PRE>" );

                for ( int i = 0; i < data.length(); i++ )
                {
                    char ch = data.charAt( i );

                    if ( ch == '<' )
                    {
                        _pos.print( "&lt;" );
                    }
                    else if ( ch == '&' )
                    {
                        _pos.print( "&amp;" );
                    }
                    else
                    {
                        _pos.print( ch );
                    }
                }

                _pos.print( "</PRE>" );

                _pos.println( "<A HREF = \"" + name + "\">" +
                              "See the contents of " + name +
                              " here.</A>" );
            }
            catch ( Exception e )
            {
                System.out.println( e );
            }
        }
    }

    /*
    **  Output interface information.
    */
    private void processInterface( Element clazz )
    {
        String visibility = clazz.getAttribute( "VISIBILITY" );
        String name = clazz.getAttribute( "NAME" );
        String extendsClause = clazz.getAttribute( "EXTENDS" );
        String packageName = clazz.getAttribute( "PACKAGE" );

        _pos.println
            ( "<HR><A NAME = \"" + name + "\"></A><PRE>" );
                    
        if ( packageName.length() > 0 )
        {
            _pos.println( "package " + packageName + ";" );
            _pos.println();
        }

        _pos.print
            ( visibility.toLowerCase() + " interface " + name + " " );

        if ( extendsClause.length() > 0 )
        {
            _pos.print( "extends " + extendsClause + " " );
        }
                
        _pos.println( " {" );
        _pos.println( "    ...." );
        _pos.println( "}</PRE>" );

        _pos.println
            ( "<A HREF = \"" + name + ".java\">" +
              "See the complete code for " + name +
              " here.</A><HR>" );
    }
        
    /*
    **  Output a NARRATIVE
    */
    private void processNarrative( Element narrative )
    {
        Element p = (Element) narrative.getFirstChild();

        for ( ;
              p != null;
              p = (Element) p.getNextSibling() )
        {
            processP( p );
        }
    }

    private void processP( Element p )
    {
        Node child = p.getFirstChild();

        _pos.println( "<P>" );

        for ( ;
              child != null;
              child = child.getNextSibling() )
        {
            if ( child instanceof Text )
            {
                try
                {
                    _pos.print( ( (Text) child ).getData() );
                }
                catch ( Exception e )
                {
                    System.out.println( e );
                }
            }
            else
            {
                Element e = (Element) child;

                if ( e.getTagName().equals( "REF" ) )
                {
                    String path = e.getAttribute( "PATH" );

                    String data = ( (Text)
                                    e.getFirstChild() ).getData();

                    _pos.print
                        ( "<A HREF = \"" + path + "\">" +
                          data + "</A>" );
                }
                else
                {
                    //  must be a <SEE CLASS = "foo" />

                    char[] className =
                        e.getAttribute("CLASS").toCharArray();

                    for ( int i=0; i < className.length; i++ )
                    {
                        if ( className[i] == '.' )
                        {
                            className[i] = '/';
                        }
                    }
                    
                    String data = ((Text)e.getFirstChild()).getData();

                    _pos.print
                        ( "<A HREF = \"" + _javadocPrefix +
                          new String(className) + ".html\">" +
                          data + "</A>" );
                }
            }
        }

        _pos.println( "</P>" );
    }

    /*
    **  Output a <SECTION>
    **
    **  @param section The <SECTION> element.
    */
    private void processSection( Element section )
    {
        String title = section.getAttribute("TITLE");

        _pos.println
            ( "<A NAME = \"SECTION" + _sectionNumber + "\"></A>" );

        _pos.println
            ( "<H2>" + _sectionNumber + " " + title + "</H2>" );

        Element subsect = (Element) section.getFirstChild();

        _subsectionNumber = 1;

        for ( ;
              subsect != null;
              subsect = (Element) subsect.getNextSibling() )
        {
            if ( subsect.getTagName().equals( "NARRATIVE" ) )
            {
                processNarrative( subsect );
            }
            else if ( subsect.getTagName().equals( "CODE" ) )
            {
                processCode( subsect );
            }
            else if ( subsect.getTagName().equals( "CLASS" ) )
            {
                processClass( subsect );
            }
            else if ( subsect.getTagName().equals( "INTERFACE" ) )
            {
                processInterface( subsect );
            }
            else if ( subsect.getTagName().equals( "FILE" ) )
            {
                processFile( subsect );
            }
            else if ( subsect.getTagName().equals( "SUBSECTION" ) )
            {
                processSubSection( subsect );
            }
        }
        
        _sectionNumber++;
    }

    /*
    **  Output a SUBSECTION
    */
    private void processSubSection( Element section )
    {
        String title = section.getAttribute( "TITLE" );

        _pos.println
            ( "<A NAME = \"SECTION" +
              _sectionNumber + "_" +
              _subsectionNumber + "\"></A>" );

        _pos.println
            ( "<H3>" + _sectionNumber + "." +
              _subsectionNumber + " " + title + "</H3>" );

        _subsectionNumber++;

        Element subsect = (Element) section.getFirstChild();

        for ( ;
              subsect != null;
              subsect = (Element) subsect.getNextSibling() )
        {
            if ( subsect.getTagName().equals( "NARRATIVE" ) )
            {
                processNarrative( subsect );
            }
            else if ( subsect.getTagName().equals( "CODE" ) )
            {
                processCode( subsect );
            }
            else if ( subsect.getTagName().equals( "CLASS" ) )
            {
                processClass( subsect );
            }
            else if ( subsect.getTagName().equals( "INTERFACE" ) )
            {
                processInterface( subsect );
            }
            else if ( subsect.getTagName().equals( "FILE" ) )
            {
                processFile( subsect );
            }
        }
    }
}
