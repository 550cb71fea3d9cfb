/*
 * Serializable size record of name, department, grade, rank, width, height and count; the short
 * accessors getG, getH, getR and getW read grade, height, rank and width.
 */
package app.model3;

import java.io.Serializable;

public class SizeSpec implements Serializable {
    /**
     * count, department and name have package access, so other classes in app.model3 can change
     * them without the setters.
     */
    int count;
    String department;
    private String grade;
    private float height;
    String name;
    private int rank;
    private float width;

    /**
     * Starts count at 1 and the three strings as empty rather than null; width, height and rank
     * keep their zero defaults.
     */
    public SizeSpec(){
        this.count = 1;;
        this.grade = "";
        this.name = "";
        this.department = "";
    }

    public int getCount() {
        return this.count;
    }

    public String getDepartment() {
        return this.department;
    }

    public String getG() {
        return this.grade;
    }

    public float getH() {
        return this.height;
    }

    public String getName() {
        return this.name;
    }

    public int getR() {
        return this.rank;
    }

    public float getW() {
        return this.width;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setG(String grade) {
        this.grade = grade;
    }

    public void setH(float height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setR(int rank) {
        this.rank = rank;
    }

    public void setW(float width) {
        this.width = width;
    }
}
