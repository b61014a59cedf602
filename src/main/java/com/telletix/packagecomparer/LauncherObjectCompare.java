/*
 * Writes a semicolon-separated report of field and validation-rule differences for custom objects
 * listed in both of two package manifests. PackageTools.initCompare supplies the CustomObject
 * members, and only those named exactly alike in both manifests are compared. Each object's file
 * is located next to its manifest through getObjectPath, and ObjectComparer runs in both
 * directions. The forward pass writes every entry of the first object, and the reverse pass adds
 * only entries the first object lacks or matches by case alone.
 */
package com.telletix.packagecomparer;

import com.telletix.packagecomparer.type.Element;
import com.telletix.packagecomparer.type.ObjectFieldComparison;

import java.io.FileWriter;
import java.util.List;

/**
 * Generate a CSV file with the comparison of two objects fields
 * 
 */
public class LauncherObjectCompare {
    
    public static void doObjectCompare(String package1, String package2, String outFile) throws Exception {
        
        long inicio = System.currentTimeMillis();
        
        List<Element> objects = PackageTools.initCompare(package1, package2, "CustomObject");

        FileWriter fw = new FileWriter(outFile);
        fw.write("objectName;type;name;compare;type1;type2;origin\n");
        for (Element e:objects) {
            // Only exact matches ("1") are compared, because both object files are then looked up
            // under the same name.
            if (e.getComparasion().equals("1") && e.getType().equals("CustomObject")) {
                System.out.println("Comparing fields of the object: " + e.getName());
                String object1Path = getObjectPath(package1, e.getName());
                String object2Path = getObjectPath(package2, e.getName());
                ObjectComparer oc = new ObjectComparer(e.getName(), object1Path, object2Path);
                List<ObjectFieldComparison> compare = oc.compare(package1, "fields");
                for (ObjectFieldComparison ofc:compare) {
                    fw.write(ofc.getObjectName() + ";Field;" + ofc.getFieldName() + ";" + ofc.getFieldComparison() + ";" + ofc.getObject1FieldType() + ";" + ofc.getObject2FieldType() + ";" + ofc.getOrigin() + "\n");
                }
                // This comparer is reversed: its first document is the second package's object, so
                // the rows it adds carry package2 as their origin.
                ObjectComparer oc2 = new ObjectComparer(e.getName(), object2Path, object1Path);
                List<ObjectFieldComparison> compare2 = oc2.compare(package2, "fields");
                for (ObjectFieldComparison ofc:compare2) {
                    // Exact matches were already written by the forward pass. Case-only matches
                    // ("2") pass this filter, so each of them appears once from each direction.
                    if (!ofc.getFieldComparison().equals("1")) {
                        fw.write(ofc.getObjectName() + ";Field;" + ofc.getFieldName() + ";" + ofc.getFieldComparison() + ";" + ofc.getObject1FieldType() + ";" + ofc.getObject2FieldType() + ";" + ofc.getOrigin() + "\n");
                    }
                }
                System.out.println("Comparing validation rules of the object: " + e.getName());
                // oc and oc2 are reused because they already hold both parsed documents, so the
                // validation rules need no second parse.
                compare = oc.compare(package1, "validationRules");
                for (ObjectFieldComparison ofc:compare) {
                    fw.write(ofc.getObjectName() + ";ValidationRule;" + ofc.getFieldName() + ";" + ofc.getFieldComparison() + ";" + ofc.getObject1FieldType() + ";" + ofc.getObject2FieldType() + ";" + ofc.getOrigin() + "\n");
                }
                compare2 = oc2.compare(package2, "validationRules");
                for (ObjectFieldComparison ofc:compare2) {
                    if (!ofc.getFieldComparison().equals("1")) {
                        fw.write(ofc.getObjectName() + ";ValidationRule;" + ofc.getFieldName() + ";" + ofc.getFieldComparison() + ";" + ofc.getObject1FieldType() + ";" + ofc.getObject2FieldType() + ";" + ofc.getOrigin() + "\n");
                    }
                }
            }
        }
        fw.flush();
        fw.close();
        // Elapsed time is in whole seconds by integer division, so 1999 ms prints 1.
        System.out.println("\nThe comparason has finish successfully in " + ((System.currentTimeMillis() - inicio) / 1000) + " segs.");
    }
    
    public static String getObjectPath(String packageFile, String objectName) {
        // For example, "deploy/package.xml" with Account gives "deploy/objects/Account.object".
        // With no slash, or a slash only at index 0, the result is the relative path
        // "objects/Account.object".
        int i = packageFile.lastIndexOf("/");
        String pre = "";
        if (i > 0) {
            pre = packageFile.substring(0, i + 1);
        }
        pre += "objects/" + objectName + ".object";
        return pre;
    }
    
    public static void main(String[] args) throws Exception {
        doObjectCompare(args[0], args[1], args[2]);
    }
    
}
