/*
 * Builds a package manifest from a folder of metadata by turning each recognised subfolder into a
 * types block. Folder names are mapped to type names through Utils.dict. Each file in a recognised
 * subfolder becomes a member, named without its extension, unless the file ends in .xml. The DOM
 * is filled in memory, serialised with indentation, and written to the output path only after the
 * whole tree exists.
 */
package com.telletix.packagecomparer;

import com.telletix.packagecomparer.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FileTools {

    
    /**
     * Generate a package.xml with all metadata elements on a folder
     * 
     * @param sourceDir Folder path to build the file from
     * @param outputFile package.xml result
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException 
     */
    public static void generatePackageXML(String sourceDir, String outputFile) throws ParserConfigurationException, SAXException, IOException, TransformerException {
        // An existing output file ends the whole JVM with status 1 before any folder is read, so a
        // caller in the same process never regains control.
        File f = new File(outputFile);
        if (f.exists()) {
            System.err.println("The file \"" + outputFile + "\" already exists. Operation cancelled");
            System.exit(1);
        }
        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        Document doc = builderFactory.newDocumentBuilder().newDocument();

        Element root = doc.createElement("Package");
        root.setAttribute("xmlns", "http://soap.sforce.com/2006/04/metadata");
        
        File sourceDire = new File(sourceDir);
        // sourceDir must name an existing directory, because listFiles returns null for anything
        // else and the loop below would then fail.
        File[] elems = sourceDire.listFiles();

        for (File elem:elems) {
            // Only direct subfolders count: hidden folders starting with a dot and plain files at
            // the top level are skipped.
            if (elem.isDirectory() && !elem.getName().startsWith(".")) {
                if (getMetadaName(elem.getName()) != null) {
                    Node type = doc.createElement("types");
                    root.appendChild(type);
                    File[] inFolderFiles = elem.listFiles();
                    for (File inFolderFile:inFolderFiles) {
                        // Files whose last extension is .xml are left out, so Foo.cls becomes
                        // member Foo while Foo.cls-meta.xml adds nothing.
                        if (!getExtension(inFolderFile.getName()).equals(".xml")) {
                            Node members = doc.createElement("members");
                            members.appendChild(doc.createTextNode(removeExtension(inFolderFile.getName())));
                            type.appendChild(members);
                        }
                    }
                    // The name element is appended after the members, so each types block lists
                    // its members first and its name last.
                    Node name = doc.createElement("name");
                    name.appendChild(doc.createTextNode(getMetadaName(elem.getName())));
                    type.appendChild(name);
                } else {
                    System.out.println("WARNING: This process does not support the folder type \"" + elem.getName() + "\"");
                }
            }
        }
        
        // The root is attached only after every types block is filled, and nothing reaches disk
        // until the transform below succeeds.
        doc.appendChild(root);
        
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Output is indented four spaces per nesting level.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        StreamResult result = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);

        String xmlString = result.getWriter().toString();
        
        try (FileWriter fw = new FileWriter(f)) {
             fw.write(xmlString);
             fw.flush();
        }
        System.out.println();
        System.out.println("Package file created correctly");
    }
    
    /**
     * Transform folder name to package.xml name
     * @param dirName Folder name to be converted to package type
     * @return Package.xml name for the given folder, or null if not found
     */
    private static String getMetadaName(String dirName) {
        // Scans Utils.dict in order, matching the folder name against column 1 and returning
        // column 0 of the first matching row; with no match it returns null and the caller logs a
        // warning.
        String resul = null;
        for (int i = 0; i < Utils.dict.length; i++) {
            if (Utils.dict[i][1].equals(dirName)) {
                resul = Utils.dict[i][0];
                break;
            }
        }
        return resul;
    }
    
    /**
     * Get the filename without extension
     * @param fileName filename to be converted
     * @return filename without extension
     */
    private static String removeExtension(String fileName) {
        // A dot at index 0 does not count, so ".project" stays whole, while "a.b.c" becomes "a.b".
        if (fileName.lastIndexOf(".") > 0) {
            return fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            return fileName;
        }
    }
    
    /**
     * Get the filename extension
     * @param fileName filename with extension
     * @return extension of filename
     */
    private static String getExtension(String fileName) {
        // With no usable dot the whole name comes back rather than an empty string; "README"
        // yields "README", which never equals ".xml", so such files are kept as members.
        if (fileName.lastIndexOf(".") > 0) {
            return fileName.substring(fileName.lastIndexOf("."));
        } else {
            return fileName;
        }
    }

    public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException, TransformerException {        
        // Expects the source folder first and the output file path second.
        FileTools.generatePackageXML(args[0], args[1]);
    }
    
}
