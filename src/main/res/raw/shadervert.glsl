// Vertex shader of coqlib's Renderer: model is the whole clip-space transform; tile maps the
// mesh's uv (0..1) into one tile of the sheet (xy: offset, zw: size).
uniform mat4 model;
uniform vec4 tile;
attribute vec3 position;
attribute vec2 uv;
varying vec2 vUv;

void main() {
	gl_Position = model * vec4(position, 1.0);
	vUv = tile.xy + uv * tile.zw;
}
