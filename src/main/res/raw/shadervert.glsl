// Vertex shader of the engine: one tile (i, j) of an m x n texture sheet on a mesh.
uniform mat4 projection;
uniform mat4 model;
uniform vec2 tile;   // (i, j)
uniform vec2 tiling; // (m, n)
attribute vec3 position;
attribute vec2 uv;
varying vec2 texCoord;

void main() {
	texCoord = (uv + tile) / tiling;
	gl_Position = projection * model * vec4(position, 1.0);
}
