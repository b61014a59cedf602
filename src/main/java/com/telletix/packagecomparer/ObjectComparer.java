/*
 * Matches named child entries of one metadata XML file against another by their fullName. The
 * constructor parses both files once and keeps them for the object's lifetime. compare selects
 * every element with a given tag in the first document, and getComparison looks each one up in the
 * second. The result code is 0 when the name is missing, 1 for the same name and 2 for the same
 * name ignoring case. Direction matters: swapping the two paths gives the reverse check.
 */
package com.telletix.packagecomparer;

import com.telletix.packagecomparer.type.ObjectFieldComparison;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectComparer {

    /**
     * Only copied into each result for reporting; it plays no part in matching.
     */
    private final String objectName;
    private final Document obj1;
    private final Document obj2;
    private final XPath xPath;

    
    
    /**
     * Both paths must be readable XML files, otherwise the constructor throws and no comparer
     * exists.
     */
    public ObjectComparer(String objectName, String pathObj1, String pathObj2) throws Exception {
        xPath = XPathFactory.newInstance().newXPath();
        this.objectName = objectName;
        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to avoid external entity resolution
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        obj1 = builder.parse(new FileInputStream(pathObj1));
        obj2 = builder.parse(new FileInputStream(pathObj2));
    }
    
    
    /*
     * Compare OBJ1 againt OBJ2
     * 
     * String origin: is just to notify where is the diference
     * String type: The type of the object in the XML file to be compared. For Example: fields, validationRules, etc.
     */
    public List<ObjectFieldComparison> compare(String origin, String type) throws Exception {
        List<ObjectFieldComparison> resul = new ArrayList<>();
        
        // This is a descendant search, so matching elements are found at any depth, not only
        // directly under the root.
        String expression = "//" + type;
        NodeList nodeList = (NodeList)xPath.compile(expression).evaluate(obj1, XPathConstants.NODESET);
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            resul.add(getComparison(nodeList.item(i), origin, type));
        }
        
        return resul;
    }
    
    
    public ObjectFieldComparison getComparison(Node node, String origin, String type) throws Exception {
        ObjectFieldComparison resul = new ObjectFieldComparison();
        resul.setObjectName(objectName);
        resul.setOrigin(origin);
        resul.setObject1FieldType("");
        resul.setObject2FieldType("");
        
        // fullName is read from a direct child. An element without one yields an empty string,
        // which can still match another empty name.
        String fullName = xPath.compile("fullName").evaluate(node);
        resul.setFieldName(fullName);
        
        // The second document is queried again on every call, so a full compare costs the product
        // of both list sizes.
        NodeList obj2Fields = (NodeList)xPath.compile("//" + type).evaluate(obj2, XPathConstants.NODESET);
        
        String comp = "0";
        // The loop stops at the first entry that is equal either exactly or ignoring case, so a
        // case-only match placed before an exact one gives 2.
        for (int i = 0; i < obj2Fields.getLength(); i++) {
            String fullName2 = xPath.compile("fullName").evaluate(obj2Fields.item(i));
            if (fullName2.equals(fullName)) {
                // Field types are filled in only for fields; for other tags both stay the empty
                // strings set above.
                if (type.equals("fields")) {
                    String type1 = xPath.compile("type").evaluate(node);
                    String type2 = xPath.compile("type").evaluate(obj2Fields.item(i));
                    resul.setObject1FieldType(type1);
                    resul.setObject2FieldType(type2);
                }
                comp = "1";
                break;
            } else if (fullName2.equalsIgnoreCase(fullName)) {
                if (type.equals("fields")) {
                    String type1 = xPath.compile("type").evaluate(node);
                    String type2 = xPath.compile("type").evaluate(obj2Fields.item(i));
                    resul.setObject1FieldType(type1);
                    resul.setObject2FieldType(type2);
                }
                comp = "2";
                break;
            }
        }
        
        resul.setFieldComparison(comp);
        
        return resul;
    }
    
    
    
}
