/*
 * Works on package manifests, each a Package root holding types blocks that contain members and a
 * name. initCompare, getComparation and the member-lookup compare produce Element rows with a
 * comparison code; compare(file1, file2, outFile) and LauncherObjectCompare consume those rows,
 * and extract dumps members to CSV. mergePackage adds missing members using existMember,
 * getElementType, getElementByType and getElementParent, then orderPackage rebuilds the layout.
 * mergeProfile copies permission blocks between profile files through insertElement. main runs
 * only the profile merge.
 */
package com.telletix.packagecomparer;

import com.telletix.packagecomparer.type.Element;
import com.telletix.packagecomparer.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Some tools to manage package.xml files
 * 
 */
public class PackageTools {
    
    /*
     * Compare two package.xml files and return de difference
     */
    public static List<Element> initCompare(String file1, String file2, String metadataType) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException, Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to avoid external entity resolution
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();

        // Both files are parsed before any comparison, so a parse failure stops the whole call.
        Document xmlDocument1 = builder.parse(new FileInputStream(file1));
        Document xmlDocument2 = builder.parse(new FileInputStream(file2));

        XPath xPath = XPathFactory.newInstance().newXPath();

        // The first pass lists every member of file1 together with its status in file2.
        List<Element> resul = getComparation(xmlDocument1, xmlDocument2, xPath, file1, metadataType);
        
        System.out.println();
        System.out.println("=======================================================");
        System.out.println("=======================================================");
        System.out.println();
        
        // The second pass runs the other way and adds only members missing from file1 or differing
        // by case, since exact matches are already listed. For example, A in both files and B only
        // in file2 give A (origin file1) and B (origin file2, code 0).
        List<Element> secondComparation = getComparation(xmlDocument2, xmlDocument1, xPath, file2, metadataType);
        for (Element e:secondComparation) {
            if (!e.getComparasion().equals("1")) {
                resul.add(e);
            }
        }
        return resul;
    }
    
    
    /*
     * Generate the CSV output
     */
    public static void compare(String file1, String file2, String outFile) throws Exception {
        
        // A null type makes the comparison cover every type in Utils.metadataTypes. Both inputs are
        // read before outFile is opened.
        List<Element> elements = initCompare(file1, file2, null);
        FileWriter fw = new FileWriter(outFile);
        fw.write("type;name;comparision;origin\n");
    
        for (Element element:elements) {
            // Columns are joined with Utils.delimiter, whereas the header above is fixed with
            // semicolons.
            fw.write(element.getType() + Utils.delimiter + element.getName() + Utils.delimiter + element.getComparasion() + Utils.delimiter + element.getOrigin() + "\n");
        }

        fw.flush();
        fw.close();
    }
    
    
    /*
     * Search if a member exist in other package.xml file
     */
    public static String compare(String metadataType, String name, Document doc2, XPath xPath) throws Exception {
        // Only members under a types block whose name child equals metadataType are searched, so
        // the same member under another type does not count.
        String expression = "//types[name='" + metadataType + "']/members";
        NodeList nodeList = (NodeList)xPath.compile(expression).evaluate(doc2, XPathConstants.NODESET);
        
        String resul = "0";
        // The loop stops at the first member equal exactly or ignoring case, so a case-only match
        // that comes before an exact one makes the result 2.
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getTextContent().equals(name)) {
                resul = "1";
                break;
            } else if (nodeList.item(i).getTextContent().equalsIgnoreCase(name)) {
                resul = "2";
                break;
            }
        }
        return resul;
    }
    
    
    public static void extract(String fileName, String outFile) throws Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to avoid external entity resolution
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();

        Document xmlDocument1 = builder.parse(new FileInputStream(fileName));

        XPath xPath = XPathFactory.newInstance().newXPath();
        
        
        FileWriter fw = new FileWriter(outFile);
        fw.write("type;name\n");
        // Only types listed in Utils.metadataTypes are written; members of any other type in the
        // file are left out of the CSV.
        for (String metadataType:Utils.metadataTypes) {
            String expression = "//types[name='" + metadataType + "']/members";
            NodeList nodeList = (NodeList)xPath.compile(expression).evaluate(xmlDocument1, XPathConstants.NODESET);
            // Verbose output goes to the console only and does not change the file.
            if (Utils.verbose) {
                System.out.println("=======================================================");
                System.out.println(metadataType);
                System.out.println("Number of members: " + nodeList.getLength());
            }
            
            for (int i = 0; i < nodeList.getLength(); i++) {
                fw.write(metadataType + Utils.delimiter + nodeList.item(i).getTextContent() + "\n");
            }
        }
        fw.flush();
        fw.close();
    }
    
    
    /*
     * Given two packages returns objects with:
     * - Name of the metadata element
     * - Type of the metadata element
     * - Exists in the other package? 0 not existe, 1 exists, 2 exists but with different case
     * - Origin package (filename)
     */
    public static List<Element> getComparation(Document doc1, Document doc2, XPath xPath, String origin, String metadataType) throws Exception {
        String[] metadataTypes = null;
        // A null or empty type means all of Utils.metadataTypes. Any other value limits the search
        // to that one type, even if the type is not in that list.
        if (metadataType != null && metadataType.length() > 0) {
            metadataTypes = new String[1];
            metadataTypes[0] = metadataType;
        } else {
            metadataTypes = Utils.metadataTypes;
        }
        List<Element> resul = new ArrayList<>();
        
        for (String metadataType2:metadataTypes) {
            String expression = "//types[name='" + metadataType2 + "']/members";
            NodeList nodeList = (NodeList)xPath.compile(expression).evaluate(doc1, XPathConstants.NODESET);
            if (Utils.verbose) {
                System.out.println("=======================================================");
                System.out.println(metadataType2);
                System.out.println("Number of members: " + nodeList.getLength());
            }
            
            for (int i = 0; i < nodeList.getLength(); i++) {
                String name = nodeList.item(i).getTextContent();
                // Each member triggers its own query over doc2, so the cost grows with the members
                // of doc1 times the members of that type in doc2.
                String comp = compare(metadataType2, name, doc2, xPath);
                resul.add(new Element(name, metadataType2, comp, origin));
            }
        }
        return resul;
    }
    
    
    /*
     * Given a node, returns the metadata type of that node
     */
    public static String getElementType(Node node, XPath xpath) throws XPathExpressionException {
        // Precondition: the node's parent has a name child, as a members node inside types does.
        // Otherwise the result is null and reading its text fails.
        Node result = (Node) xpath.compile("../name").evaluate(node, XPathConstants.NODE);
        return result.getTextContent();
    }
    
    
    public static Node getElementParent(Node node, XPath xpath) throws XPathExpressionException {
        return (Node) xpath.compile("..").evaluate(node, XPathConstants.NODE);
    }
    
    
    public static Node getElementByType(String name, Node node, XPath xpath) throws XPathExpressionException {
        // Returns the first types block with that name in document order, or null when none
        // exists. The leading // searches the whole document of node, not just the part below it.
        return (Node) xpath.compile("//types[name='" + name + "']").evaluate(node, XPathConstants.NODE);
    }

    
    public static boolean existMember(Node member, Node node, XPath xpath) throws XPathExpressionException {
        // The XPath only narrows the search to types blocks that hold a member with this text, and
        // it returns all of their members. The loop therefore checks each one for equal text and
        // the same type name; a match found only under another type gives false.
        NodeList findNodes = (NodeList)xpath.compile("//types[members='" + member.getTextContent() + "']/members").evaluate(node, XPathConstants.NODESET);
        
        boolean resul = false;
        for (int i = 0; i < findNodes.getLength(); i++) {
            Node findNode = findNodes.item(i);
            if (findNode.getTextContent().equals(member.getTextContent())) {
                String findType = getElementType(findNode, xpath);
                String memberType = getElementType(member, xpath);
                if (memberType.equals(findType)) {
                    resul = true;
                    break;
                }
            }
        }
        
        return resul;
    }
    
    
    public static NodeList getNodeList(String memberName, Node node, XPath xpath) throws XPathExpressionException {
        // Selects every members node in the document whose text equals memberName, whatever its
        // type.
        return (NodeList)xpath.compile("//members[.='" + memberName + "']").evaluate(node, XPathConstants.NODESET);
    }
    
    
    public static Document orderPackage(Document doc0, Document doc, XPath xPath) throws Exception {
        // Each name element in doc0 is treated as one types block, and its sibling members are
        // gathered through ../members.
        NodeList nodeList = (NodeList)xPath.compile("//name").evaluate(doc0, XPathConstants.NODESET);
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            NodeList nodeListMember = (NodeList)xPath.compile("../members").evaluate(nodeList.item(i), XPathConstants.NODESET);
            // Rebuilt blocks put members before name, undoing the after-name position that
            // mergePackage gives newly appended members. Blocks and members keep their document
            // order; nothing is sorted.
            Node types = doc.createElement("types");
            for (int j = 0; j < nodeListMember.getLength(); j++) {
                // importNode is needed because the members belong to doc0; deep copying also
                // carries their text.
                Node newNode = doc.importNode(nodeListMember.item(j), true);
                types.appendChild(newNode);
            }
            Node name = doc.createElement("name");
            name.appendChild(doc.createTextNode(nodeList.item(i).getTextContent()));
            types.appendChild(name);
            doc.getDocumentElement().appendChild(types);
        }
        
        // A single version element taken from Utils.version closes the root. Version elements in
        // doc0 are not carried over, since only name nodes are read.
        Node version = doc.createElement("version");
        version.appendChild(doc.createTextNode(Utils.version));
        doc.getDocumentElement().appendChild(version);
        
        return doc;
    }
    
    private static void insertElement(String name, String subname, XPath xPath, Document docOrig, Document docDest) throws Exception {
        // For example, fieldPermissions with field selects each field child of a fieldPermissions
        // block, and that block is what gets copied.
        String expression = "//" + name + "/" + subname;
        NodeList nodeList = (NodeList)xPath.compile(expression).evaluate(docOrig, XPathConstants.NODESET);
        
        org.w3c.dom.Element root = docDest.getDocumentElement();
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            // The whole parent block is imported so that every setting travels with its key.
            Node newNode = docDest.importNode(n.getParentNode(), true);
            // Looks for a destination block with the same key text; if one exists, the source
            // version replaces it whole.
            Node n2 = (Node) xPath.compile("//" + name + "[" + subname + "='" + n.getTextContent() + "']").evaluate(docDest, XPathConstants.NODE);
            if (n2 != null) {
                root.replaceChild(newNode, n2);
            } else {
                // For a new key, the first existing block of this kind is the anchor. The
                // destination must already hold at least one such block, or the merge throws.
                n2 = (Node) xPath.compile("//" + name + "[1]").evaluate(docDest, XPathConstants.NODE);
                if (n2 == null) {
                    throw new Exception(name + " not found in destination file");
                }
                root.appendChild(newNode);
                // appendChild followed by insertBefore moves the node, so it ends up just before
                // the first existing block and blocks of one kind stay together.
                n2.getParentNode().insertBefore(newNode, n2);
            }
        }
        System.out.println(name + " merged successfully\n");
    }
    
    
    public static void mergeProfile(String orig, String dest) throws Exception {
        File fOrig = new File(orig);
        File fDest = new File(dest);
        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to avoid external entity resolution
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                
        XPath xPath = XPathFactory.newInstance().newXPath();
        
        // Both documents are parsed up front, and dest is written only after every section merges,
        // so an exception leaves dest unchanged.
        Document docOrig = builder.parse(new FileInputStream(fOrig));
        Document docDest = builder.parse(new FileInputStream(fDest));
        
        // fieldPermissions
        insertElement("fieldPermissions", "field", xPath, docOrig, docDest);
        
        // layoutAssignments
        Node layoutAssignments = (Node) xPath.compile("//layoutAssignments[1]").evaluate(docDest, XPathConstants.NODE);
        // Layout assignments are not merged; their presence in dest only prints a warning.
        if (layoutAssignments != null) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            System.out.println("layoutAssignments is not supported type. Please merge it manually");
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n");
        }
        
        // objectPermissions
        insertElement("objectPermissions", "object", xPath, docOrig, docDest);
        
        // recordTypeVisibilities
        insertElement("recordTypeVisibilities", "recordType", xPath, docOrig, docDest);
        
        // tabVisibilities
        insertElement("tabVisibilities", "tab", xPath, docOrig, docDest);
        
        // userPermissions
        insertElement("userPermissions", "name", xPath, docOrig, docDest);
        
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        StreamResult result = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(docDest);
        transformer.transform(source, result);

        String xmlString = result.getWriter().toString();
        
        // dest is rewritten in place with the merged profile.
        FileWriter fw = new FileWriter(fDest);
        fw.write(xmlString);
        fw.flush();
        fw.close();
    }
    
    
    public static void mergePackage(String file1, String file2, String destFile) throws Exception {
        File fFile2 = new File(file2);
        File fDest = new File(destFile);

        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to avoid external entity resolution
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                
        XPath xPath = XPathFactory.newInstance().newXPath();
        
        Document doc0 = builder.parse(new FileInputStream(file1));
        Document doc2 = builder.parse(new FileInputStream(file2));
        
        // Both inputs are read before destFile is touched, so destFile may be one of them.
        if (fDest.exists() && !Files.isSameFile(fFile2.toPath(), fDest.toPath())) {
            // Files.copy without REPLACE_EXISTING throws if the target exists, so any old file is
            // deleted first. When destFile is file2 itself, the copy does nothing.
            fDest.delete();
        }
        Files.copy(fFile2.toPath(), fDest.toPath());
        
        String expression = "//types/members";
        // Every member of file1 is checked. A match needs the same text under the same type name
        // in doc2.
        NodeList nodeList = (NodeList)xPath.compile(expression).evaluate(doc0, XPathConstants.NODESET);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            if (!existMember(n, doc2, xPath)) {
                Node destNode = getElementByType(getElementType(n, xPath), doc2, xPath);
                // When doc2 has no types block of this type, the whole block from file1 is
                // imported with all its members; later members of that block then already exist
                // and are skipped.
                if (destNode == null) {
                    Node toImport = getElementParent(n, xPath);
                    Node newNode = doc2.importNode(toImport, true);
                    doc2.getDocumentElement().appendChild(newNode);
                } else {
                    // The new member lands after the block's name element; orderPackage below
                    // moves members back before name.
                    Node newNode = doc2.importNode(n, true);
                    destNode.appendChild(newNode);
                }
            }
        }
        
        String emptyXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
"<Package xmlns=\"http://soap.sforce.com/2006/04/metadata\"></Package>";
        // A fresh Package root in the manifest namespace receives the rebuilt types, so doc2's own
        // outer layout and version element are dropped.
        Document doc = builder.parse(new InputSource(new StringReader(emptyXml)));
        
        Document doc3 = orderPackage(doc2, doc, xPath);
        
        
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        StreamResult result = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(doc3);
        transformer.transform(source, result);

        String xmlString = result.getWriter().toString();
        
        // The merged XML is also echoed to standard output.
        System.out.println(xmlString);
        
        // The copy of file2 made earlier is replaced here by the merged XML.
        FileWriter fw = new FileWriter(fDest);
        fw.write(xmlString);
        fw.flush();
        fw.close();
        System.out.println();
        System.out.println("Files merged correctly in " + destFile);
    }
    
    
    
    public static void main(String[] args) throws Exception {        
        // Expects the source profile path first, then the destination profile, which is rewritten.
        PackageTools.mergeProfile(args[0], args[1]);
    }
    
    
    
}
